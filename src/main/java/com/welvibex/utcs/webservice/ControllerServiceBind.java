/*
 * Builds a client proxy for the controller web service. bind(baseURL) derives the endpoint and
 * WSDL addresses and delegates to bind(url, wsdlUrl). That method maps the service interface, two
 * package names and four value types (controller state, file, date, project info) into a fresh
 * TypeMappingRegistry, then configures a ProxyMap and calls Registry.bind. Resolved Class objects
 * are cached in static fields of this class.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Helper class to bind to the ControllerService web service.
 */
public class ControllerServiceBind {
    /**
     * Cached Class objects, each null until its first lookup; the service class must be resolved
     * before mapPortType and the getPackage call that sets the "utcs" package mapping.
     */
    static Class controllerServiceClass;
    static Class controllerStateClass;
    static Class wsFileClass;
    static Class wsDateClass;
    static Class projectInfoClass;
    
    /**
     * For a base B, the endpoint is B/ws/ControllerService and the WSDL is B/wsdl/controller.wsdl.
     */
    public static ControllerService bind( String baseURL ) throws Exception {
        return bind( baseURL + "/ws/ControllerService", baseURL + "/wsdl/controller.wsdl" );
    }

    public static ControllerService bind( String url, String wsdlUrl ) throws Exception {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload( false );

        // Create and configure the Type Mapping Registry
        TypeMappingRegistry tmr = new TypeMappingRegistry();
        
        if ( controllerServiceClass == null ){
			try {
				controllerServiceClass = Class.forName("com.welvibex.utcs.webservice.ControllerService");
			} 
			catch ( ClassNotFoundException ce ) {
				// Only the message of the checked exception survives in the thrown
				// NoClassDefFoundError; the cause is not attached.
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        }        
        tmr.mapPortType( controllerServiceClass, new QName( "utcs", "ControllerService"));

        tmr.mapPackage( "utcs.values", "com.welvibex.utcs.webservice.values" );	
        
        tmr.mapPackage( "utcs", controllerServiceClass.getPackage().getName());
        
        if ( controllerStateClass == null )
			try {
				controllerStateClass = Class.forName("com.welvibex.utcs.webservice.WSControllerState");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        // Registered under "utcs" with an XML name equal to the simple class name; the serializer
        // lookups are not cached and can throw a checked ClassNotFoundException, which the
        // method's throws clause passes through.
        tmr.mapTypes( "utcs", "WSControllerState", controllerStateClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 
        if ( wsFileClass == null )
			try {
				wsFileClass = Class.forName("com.welvibex.utcs.webservice.WSFile");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSFile", wsFileClass , 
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
        if ( projectInfoClass == null )
			try {
				projectInfoClass = Class.forName("com.welvibex.utcs.webservice.WSProjectInfo");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        tmr.mapTypes( "utcs", "WSProjectInfo", projectInfoClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 

        proxyMap.setTypeMappingRegistry( tmr );

        // Configure the rest of the Proxy
        proxyMap.setUseSession( true );

        // Null selects a relative controller.wsdl one directory up; only the two-argument bind can
        // pass null here, since concatenation in the one-argument form never yields null.
        proxyMap.setWSDLLocation( wsdlUrl != null? wsdlUrl : "../wsdl/controller.wsdl" );
        proxyMap.setEndpoint( url );
        
        if ( controllerServiceClass == null )
			try {
				controllerServiceClass = Class.forName("com.welvibex.utcs.webservice.ControllerService");
			}
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			} 
        		
        proxyMap.setInterfaceClass( controllerServiceClass );

        // Finally, bind to the service through the registry
        return (ControllerService)Registry.bind( proxyMap );
    }
}
