/*
 * Builds a client proxy for AirlinkManagementService through the caldevan registry. A fresh type
 * mapping registry gets the port type, two namespace-to-package mappings and the WSRFDevice
 * complex type. The proxy map then receives that registry, the WSDL location, the endpoint and the
 * interface, and Registry.bind returns the typed proxy. Class objects are looked up by name once
 * and kept in static fields.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

public
class
AirlinkManagementServiceBind
{
   /**
    * Filled on first use and reused by every later bind call.
    */
   private static Class cachedServiceClass;
   private static Class cachedDeviceClass;
      // End of variables declaration

   public static
   AirlinkManagementService
   bind(
      String strServiceRoot)
      throws Exception
   {
      // For root R, this binds to R/ws/AirlinkManagementService with the WSDL at
      // R/wsdl/airlinkmanagement.wsdl.
      return bind(strServiceRoot + "/ws/AirlinkManagementService", strServiceRoot + "/wsdl/airlinkmanagement.wsdl")       ;
   }

   public static
   AirlinkManagementService
   bind(
      String  strServiceUrl,
      String  strWSDLURL)
      throws Exception
   {
      ProxyMap            objProxyMap  = new ProxyMap();
      TypeMappingRegistry objRegistry  = new TypeMappingRegistry();
    // End of variables declaration

      objProxyMap.setDisplayPayload(false);

      // A missing class surfaces as NoClassDefFoundError, an Error, and not as the checked
      // exception.
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AirlinkManagementService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapPortType(cachedServiceClass, new QName("utcs", "AirlinkManagementService"));
      objRegistry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
      // Does nothing once the lookup above has filled the field.
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AirlinkManagementService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objRegistry.mapPackage("utcs", cachedServiceClass.getPackage().getName());
      if(cachedDeviceClass == null) try{cachedDeviceClass = Class.forName("com.welvibex.utcs.webservice.WSRFDevice");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      // The serializer classes are looked up on every call and not cached; a
      // ClassNotFoundException here propagates unchanged.
      objRegistry.mapTypes("utcs", "WSRFDevice", cachedDeviceClass,
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                            Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));;
      objProxyMap.setTypeMappingRegistry(objRegistry);

      objProxyMap.setUseSession(true);
      // A null WSDL URL falls back to a relative path.
      objProxyMap.setWSDLLocation(strWSDLURL != null ? strWSDLURL : "../wsdl/airlinkmanagement.wsdl");
      objProxyMap.setEndpoint(strServiceUrl);
      if(cachedServiceClass == null) try{cachedServiceClass = Class.forName("com.welvibex.utcs.webservice.AirlinkManagementService");}catch(ClassNotFoundException cnfe){throw new java.lang.NoClassDefFoundError(cnfe.getMessage());};
      objProxyMap.setInterfaceClass(cachedServiceClass);

      return (AirlinkManagementService) Registry.bind(objProxyMap);
   }

}
