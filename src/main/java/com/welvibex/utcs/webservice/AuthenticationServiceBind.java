/*
 * Builds a client proxy for AuthenticationService through the caldevan registry. It maps the port
 * type and two namespace prefixes, then registers five value types as complex types: the
 * authentication argument, the login result and three further types. The finished registry, WSDL
 * location, endpoint and interface go into a proxy map, and Registry.bind turns that map into the
 * typed proxy. Every Class object except the serializer pair is resolved by name once and kept in
 * a static field, so later binds skip those lookups.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

public
class
AuthenticationServiceBind
{
   /**
    * Class objects for the interface and for each mapped value type; each is resolved once and
    * reused.
    */
   private static Class cachedServiceClass;
   private static Class cachedAuthDataClass;
   private static Class cachedDateClass;
   private static Class cachedUserGroupClass;
   private static Class cachedUserClass;
   private static Class cachedLoginResultClass;
      // End of variables declaration

   public static
   AuthenticationService
   bind(
      String strServiceRoot)
      throws Exception
   {
      // For root R, the endpoint is R/ws/AuthenticationService and the WSDL is
      // R/wsdl/authentication.wsdl.
      return bind(strServiceRoot + "/ws/AuthenticationService", strServiceRoot + "/wsdl/authentication.wsdl")       ;
   }

   public static
   AuthenticationService
   bind(
      String  strServiceUrl,
      String  strWSDLURL)
      throws Exception
   {
      ProxyMap            objProxyMap  = new ProxyMap();
      TypeMappingRegistry objRegistry  = new TypeMappingRegistry();
    // End of variables declaration

      objProxyMap.setDisplayPayload(false);

      // A ClassNotFoundException becomes NoClassDefFoundError, so callers see an Error and not an
      // Exception.
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AuthenticationService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapPortType(cachedServiceClass, new QName("utcs", "AuthenticationService"));
      // The values prefix maps to the values subpackage, while the bare prefix maps to the
      // interface's own package.
      objRegistry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
      // Does nothing once the lookup above has filled the field.
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AuthenticationService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapPackage("utcs", cachedServiceClass.getPackage().getName());
      if(cachedAuthDataClass == null) try{cachedAuthDataClass = Class.forName("com.welvibex.utcs.webservice.WSAuthenticationData");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      // WSAuthenticationData is the argument type of authenticate.
      objRegistry.mapTypes("utcs", "WSAuthenticationData", cachedAuthDataClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      // WSDate, WSUserGroup and WSUser are registered the same way; the serializer and
      // deserializer classes are looked up anew on each call.
      if(cachedDateClass == null) try{cachedDateClass = Class.forName("com.welvibex.utcs.webservice.WSDate");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapTypes("utcs", "WSDate", cachedDateClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      if(cachedUserGroupClass == null) try{cachedUserGroupClass = Class.forName("com.welvibex.utcs.webservice.WSUserGroup");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapTypes("utcs", "WSUserGroup", cachedUserGroupClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      if(cachedUserClass == null) try{cachedUserClass = Class.forName("com.welvibex.utcs.webservice.WSUser");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapTypes("utcs", "WSUser", cachedUserClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      // WSLoginResult is the return type of authenticate.
      if(cachedLoginResultClass == null) try{cachedLoginResultClass = Class.forName("com.welvibex.utcs.webservice.WSLoginResult");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapTypes("utcs", "WSLoginResult", cachedLoginResultClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      // Attached only after every mapping above has been added.
      objProxyMap.setTypeMappingRegistry(objRegistry);

      objProxyMap.setUseSession(true);
      // A null WSDL URL falls back to a relative path.
      objProxyMap.setWSDLLocation(strWSDLURL != null ? strWSDLURL : "../wsdl/authentication.wsdl");
      objProxyMap.setEndpoint(strServiceUrl);
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AuthenticationService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objProxyMap.setInterfaceClass(cachedServiceClass);

      return (AuthenticationService) Registry.bind(objProxyMap);
   }

}
