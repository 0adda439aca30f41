/*
 * Builds a client proxy for the user manager web service. The one-argument bind derives the
 * service endpoint and WSDL URL from a base URL and passes them to the two-argument bind. That
 * method fills a TypeMappingRegistry with the port type, two namespace-to-package mappings and
 * three complex types. It then sets session use, the WSDL location and the endpoint on a ProxyMap
 * and hands it to Registry.bind. The static Class fields are shared lazy caches: each is filled by
 * Class.forName on first need and reused afterwards.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

public class UserManagerServiceBind
{
	/**
	 * Null until bind first looks the class up; a failed lookup is rethrown as
	 * NoClassDefFoundError.
	 */
	static Class userManagerServiceClass;
	static Class wsDateClass;
	static Class wsUserGroupClass;
	static Class wsUserClass;
	
	public static UserManagerService bind(String baseURL) throws Exception
	{
		// Suffixes are appended as is, so a baseURL ending in '/' gives a double slash before 'ws'
		// and 'wsdl'.
		String endpoint = baseURL + "/ws/UserManagerService";
		String wsdlLocation = baseURL + "/wsdl/usermanager.wsdl";
		return bind(endpoint, wsdlLocation);
	}
	
	public static UserManagerService bind(String endpoint, String wsdlLocation) throws Exception
	{
		ProxyMap proxyMap = new ProxyMap();
		proxyMap.setDisplayPayload(false);
		TypeMappingRegistry typeMappingRegistry = new TypeMappingRegistry();
		Class clazz;
		// portType
		if ((clazz = userManagerServiceClass) == null) 
			try {	clazz = userManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.UserManagerService");	} catch( ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		typeMappingRegistry.mapPortType(clazz, new QName("utcs","UserManagerService"));
		// package
		typeMappingRegistry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
		if ((clazz = userManagerServiceClass) == null) 
			try {	clazz = userManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.UserManagerService");	} catch( ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		// Maps the 'utcs' namespace to the interface's own package, next to the 'utcs.values'
		// mapping above.
		typeMappingRegistry.mapPackage("utcs",clazz.getPackage().getName());
		// complexType
		if ((clazz = wsDateClass) == null) 
			try {	clazz = wsDateClass = Class.forName("com.welvibex.utcs.webservice.WSDate");	} catch( ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		// The serializer and deserializer classes are looked up on every call and never cached; a
		// missing one surfaces as ClassNotFoundException through the declared throws Exception.
		typeMappingRegistry.mapTypes("utcs", "WSDate", clazz, Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
		if ((clazz = wsUserGroupClass) == null) 
			try {	clazz = wsUserGroupClass = Class.forName("com.welvibex.utcs.webservice.WSUserGroup");	} catch( ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		typeMappingRegistry.mapTypes("utcs", "WSUserGroup", clazz, Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
		if ((clazz = wsUserClass) == null) 
			try {	clazz = wsUserClass = Class.forName("com.welvibex.utcs.webservice.WSUser");	} catch( ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		typeMappingRegistry.mapTypes("utcs", "WSUser", clazz, Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"), Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));
		proxyMap.setTypeMappingRegistry(typeMappingRegistry);
		proxyMap.setUseSession(true);
		// A null wsdlLocation falls back to a relative path.
		proxyMap.setWSDLLocation(wsdlLocation != null ? wsdlLocation : "../wsdl/usermanager.wsdl");
		proxyMap.setEndpoint(endpoint);
		if ((clazz = userManagerServiceClass) == null) 
			try { clazz = userManagerServiceClass = Class.forName("com.welvibex.utcs.webservice.UserManagerService"); } catch(ClassNotFoundException exc ) { throw new NoClassDefFoundError( exc.getMessage() ); }
		proxyMap.setInterfaceClass(clazz);
		return (UserManagerService) Registry.bind(proxyMap);
	}
}
