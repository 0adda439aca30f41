/*
 * Builds a client proxy for the message control log web service. The one-argument bind expands a
 * base URL into endpoint and WSDL addresses. The two-argument bind maps the service interface and
 * three value types (date, email address, log entry) into a new TypeMappingRegistry. It then sets
 * that registry, session use, WSDL location, endpoint and interface class on a ProxyMap and
 * returns Registry.bind's result cast to MessageControlLogService.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Helper class to bind to the MessageControlLogService web service.
 */
public class MessageControlLogServiceBind {
    /**
     * Classes resolved by name on the first call and reused afterwards; they are independent of
     * the identically named fields in the other Bind classes.
     */
    static Class messageControlLogServiceClass;
    static Class wsDateClass;
    static Class wsEmailAddressClass;
    static Class wsMessageControlLogEntryClass;
    
    /**
     * A base B yields the endpoint B/ws/MessageControlLogService and the WSDL
     * B/wsdl/messagecontrollog.wsdl.
     */
    public static MessageControlLogService bind( String baseURL ) throws Exception {
        return bind( baseURL + "/ws/MessageControlLogService", baseURL + "/wsdl/messagecontrollog.wsdl" );
    }

    public static MessageControlLogService bind( String url, String wsdlUrl ) throws Exception {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload( false );

        // Create and configure the Type Mapping Registry
        TypeMappingRegistry tmr = new TypeMappingRegistry();
        
        if ( messageControlLogServiceClass == null ){
			try {
				messageControlLogServiceClass = Class.forName("com.welvibex.utcs.webservice.MessageControlLogService");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        }        
        tmr.mapPortType( messageControlLogServiceClass, new QName( "utcs", "MessageControlLogService"));

        tmr.mapPackage( "utcs.values", "com.welvibex.utcs.webservice.values" );	
        
        // Depends on the service class having been resolved above; the "utcs" name maps to the
        // package that class reports.
        tmr.mapPackage( "utcs", messageControlLogServiceClass.getPackage().getName());
        
        if ( wsDateClass == null )
			try {
				wsDateClass = Class.forName("com.welvibex.utcs.webservice.WSDate");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSDate", wsDateClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsEmailAddressClass == null )
			try {
				wsEmailAddressClass = Class.forName("com.welvibex.utcs.webservice.WSEmailAddress");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSEmailAddress", wsEmailAddressClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        // Each of the three value types goes through the same check, resolve and register step; a
        // missing class aborts the bind with NoClassDefFoundError before the registry is attached
        // to the proxy map.
        if ( wsMessageControlLogEntryClass == null )
			try {
				wsMessageControlLogEntryClass = Class.forName("com.welvibex.utcs.webservice.WSMessageControlLogEntry");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSMessageControlLogEntry", wsMessageControlLogEntryClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 

        proxyMap.setTypeMappingRegistry( tmr );

        // Configure the rest of the Proxy
        proxyMap.setUseSession( true );

        // A null address falls back to a relative messagecontrollog.wsdl one directory up, which
        // only two-argument callers can reach.
        proxyMap.setWSDLLocation( wsdlUrl != null? wsdlUrl : "../wsdl/messagecontrollog.wsdl" );
        proxyMap.setEndpoint( url );
        
        if ( messageControlLogServiceClass == null )
			try {
				messageControlLogServiceClass = Class.forName("com.welvibex.utcs.webservice.MessageControlLogService");
			}
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			} 
        		
        proxyMap.setInterfaceClass( messageControlLogServiceClass );

        // Finally, bind to the service through the registry
        return (MessageControlLogService)Registry.bind( proxyMap );
    }
}
