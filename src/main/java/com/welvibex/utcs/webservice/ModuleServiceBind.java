/*
 * Builds a client proxy for the module web service. bind(baseURL) derives the endpoint and WSDL
 * addresses and delegates to bind(url, wsdlUrl). That method registers the service interface, two
 * package mappings and three value types (file, date, scene project info) in a new
 * TypeMappingRegistry. It attaches the registry, session use, WSDL location and endpoint to a
 * ProxyMap and returns Registry.bind's result cast to ModuleService.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Helper class to bind to the ModuleService web service.
 */
public class ModuleServiceBind {
    /**
     * Class objects resolved lazily and kept across calls; only the registry and proxy map are
     * rebuilt on each bind.
     */
    static Class moduleServiceClass;
    static Class wsFileClass;
	static Class wsDateClass;
	static Class sceneProjectInfoClass;
    
    /**
     * A base B gives the endpoint B/ws/ModuleService and the WSDL B/wsdl/module.wsdl; B is used
     * verbatim, so a trailing slash becomes a double slash.
     */
    public static ModuleService bind( String baseURL ) throws Exception {
        return bind( baseURL + "/ws/ModuleService", baseURL + "/wsdl/module.wsdl" );
    }

    public static ModuleService bind( String url, String wsdlUrl ) throws Exception {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload( false );

        // Create and configure the Type Mapping Registry
        TypeMappingRegistry tmr = new TypeMappingRegistry();
        
        if ( moduleServiceClass == null ){
			try {
				moduleServiceClass = Class.forName("com.welvibex.utcs.webservice.ModuleService");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        }        
        tmr.mapPortType( moduleServiceClass, new QName( "utcs", "ModuleService"));

        tmr.mapPackage( "utcs.values", "com.welvibex.utcs.webservice.values" );	
        
        // Must follow the service-class lookup, because getPackage is called on that field.
        tmr.mapPackage( "utcs", moduleServiceClass.getPackage().getName());
        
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
        if ( sceneProjectInfoClass == null )
			try {
				sceneProjectInfoClass = Class.forName("com.welvibex.utcs.webservice.WSSceneProjectInfo");
			} 
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			}
        // Registered with the complex-type serializer pair like the other value types; those
        // lookups are not cached and may throw a checked ClassNotFoundException out of bind.
        tmr.mapTypes( "utcs", "WSSceneProjectInfo", sceneProjectInfoClass , 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), 
                      Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer") ); 

        proxyMap.setTypeMappingRegistry( tmr );

        // Configure the rest of the Proxy
        proxyMap.setUseSession( true );

        // A null WSDL address falls back to a relative module.wsdl one directory up.
        proxyMap.setWSDLLocation( wsdlUrl != null? wsdlUrl : "../wsdl/module.wsdl" );
        proxyMap.setEndpoint( url );
        
        if ( moduleServiceClass == null )
			try {
				moduleServiceClass = Class.forName("com.welvibex.utcs.webservice.ModuleService");
			}
			catch ( ClassNotFoundException ce ) {
				throw new java.lang.NoClassDefFoundError( ce.getMessage() );
			} 
        		
        proxyMap.setInterfaceClass( moduleServiceClass );

        // Finally, bind to the service through the registry
        return (ModuleService)Registry.bind( proxyMap );
    }
}
