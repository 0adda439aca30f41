/*
 * Builds a client proxy for the configuration web service. The one-argument bind derives the
 * endpoint and WSDL addresses from a base URL and passes them to the two-argument bind. That
 * method fills a new TypeMappingRegistry with the service interface as port type, two package
 * mappings and eleven value classes, each paired with the complex-type serializer and
 * deserializer. It then loads the registry, session use, WSDL location, endpoint and interface
 * class into a new ProxyMap and passes it to Registry.bind. Class objects are resolved by name
 * once and kept in static fields across calls, while the registry and proxy map are rebuilt on
 * every call.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Helper class to bind to the ConfigurationService web service.
 */
public class ConfigurationServiceBind {
    /**
     * Service interface class, resolved by name on first use and reused by later bind calls; it
     * must be set before the port type and the "utcs" package mapping are registered.
     */
    static Class configurationServiceClass;
    /**
     * Value-type classes, one field per mapped type, each filled on first use and left set
     * afterwards; they are separate from the like-named fields in the other Bind classes, so each
     * class does its own lookups.
     */
    static Class wsFileClass;
    static Class wsSmtpSettingsClass;
    static Class wsSystemInfoClass;
    static Class wsInetAddressClass;
    static Class wsEmailControlSettingsClass;
    static Class wsEmailControlConnectionStatusClass;
    static Class wsDateClass;
    static Class wsNotificationMessageClass;
    static Class wsNotificationMessageSendResultClass;
    static Class wsNetworkSettingsClass;
    static Class wsAccessControlClass;
    
    /**
     * Appends fixed paths to the base: for a base B, the endpoint becomes
     * B/ws/ConfigurationService and the WSDL B/wsdl/configuration.wsdl. B is used verbatim, so a
     * trailing slash on it gives a double slash in both.
     */
    public static ConfigurationService bind( String baseURL ) throws Exception {
        return bind( baseURL + "/ws/ConfigurationService", baseURL + "/wsdl/configuration.wsdl" );
    }

    /**
     * Declares Exception because the serializer and deserializer lookups are not wrapped, so a
     * missing one escapes as a checked ClassNotFoundException, while a missing service or value
     * class surfaces as NoClassDefFoundError.
     */
    public static ConfigurationService bind( String url, String wsdlUrl ) throws Exception {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload( false );

        // Create and configure the Type Mapping Registry
        TypeMappingRegistry tmr = new TypeMappingRegistry();
        
        // The interface is resolved ahead of the port-type mapping and the getPackage call two
        // steps later, which would throw NullPointerException on a null field.
        if ( configurationServiceClass == null ){
			try {
				configurationServiceClass = Class.forName("com.welvibex.utcs.webservice.ConfigurationService");
			} 
			catch ( ClassNotFoundException ce ) {
				// Turns the checked lookup failure into an Error that carries only the original
				// message, with no cause attached; every class lookup below uses the same pattern.
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        }        
        tmr.mapPortType( configurationServiceClass, new QName( "utcs", "ConfigurationService"));

        // Maps the name "utcs.values" to the values subpackage; the plain "utcs" name, mapped
        // next, goes to whatever package the resolved service interface reports.
        tmr.mapPackage( "utcs.values", "com.welvibex.utcs.webservice.values" );	
        
        tmr.mapPackage( "utcs", configurationServiceClass.getPackage().getName());
        
        // Each value type takes the same two steps: resolve and cache the Class if the field is
        // still null, then register it under "utcs" with an XML type name equal to the simple
        // class name.
        if ( wsFileClass == null )
			try {
				wsFileClass = Class.forName("com.welvibex.utcs.webservice.WSFile");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        // The serializer and deserializer classes are looked up by name on every call and, unlike
        // the value classes, are not cached.
        tmr.mapTypes( "utcs", "WSFile", wsFileClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsSmtpSettingsClass == null )
			try {
				wsSmtpSettingsClass = Class.forName("com.welvibex.utcs.webservice.WSSMTPSettings");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSSMTPSettings", wsSmtpSettingsClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsSystemInfoClass == null )
			try {
				wsSystemInfoClass = Class.forName("com.welvibex.utcs.webservice.WSSystemInfo");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSSystemInfo", wsSystemInfoClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsInetAddressClass == null )
			try {
				wsInetAddressClass = Class.forName("com.welvibex.utcs.webservice.WSInetAddress");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSInetAddress", wsInetAddressClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsEmailControlSettingsClass == null )
			try {
				wsEmailControlSettingsClass = Class.forName("com.welvibex.utcs.webservice.WSEmailControlSettings");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSEmailControlSettings", wsEmailControlSettingsClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsEmailControlConnectionStatusClass == null )
			try {
				wsEmailControlConnectionStatusClass = Class.forName("com.welvibex.utcs.webservice.WSEmailControlConnectionStatus");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSEmailControlConnectionStatus", wsEmailControlConnectionStatusClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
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
        if ( wsNotificationMessageClass == null )
			try {
				wsNotificationMessageClass = Class.forName("com.welvibex.utcs.webservice.WSNotificationMessage");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSNotificationMessage", wsNotificationMessageClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsNotificationMessageSendResultClass == null )
			try {
				wsNotificationMessageSendResultClass = Class.forName("com.welvibex.utcs.webservice.WSNotificationMessageSendResult");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSNotificationMessageSendResult", wsNotificationMessageSendResultClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsNetworkSettingsClass == null )
			try {
				wsNetworkSettingsClass = Class.forName("com.welvibex.utcs.webservice.WSNetworkSettings");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSNetworkSettings", wsNetworkSettingsClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsAccessControlClass == null )
			try {
				wsAccessControlClass = Class.forName("com.welvibex.utcs.webservice.WSAccessControl");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSAccessControl", wsAccessControlClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 

        // The registry is attached only after all eleven value types are mapped, and it is created
        // fresh per call, so mappings never carry over between proxies.
        proxyMap.setTypeMappingRegistry( tmr );

        // Configure the rest of the Proxy
        proxyMap.setUseSession( true );

        // A null WSDL address falls back to a relative configuration.wsdl one directory up; string
        // concatenation in the one-argument bind never yields null, so only direct two-argument
        // callers reach this fallback.
        proxyMap.setWSDLLocation( wsdlUrl != null? wsdlUrl : "../wsdl/configuration.wsdl" );
        proxyMap.setEndpoint( url );
        
        if ( configurationServiceClass == null )
			try {
				configurationServiceClass = Class.forName("com.welvibex.utcs.webservice.ConfigurationService");
			}
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			} 
        		
        // Sets the interface class for the proxy; the result of Registry.bind is cast to
        // ConfigurationService, so an object that does not implement it would throw
        // ClassCastException.
        proxyMap.setInterfaceClass( configurationServiceClass );

        // Finally, bind to the service through the registry
        return (ConfigurationService)Registry.bind( proxyMap );
    }
}
