/*
 * Builds a client proxy for the OpenAPIService interface in one long pass. A fresh
 * TypeMappingRegistry gets the port type, two package mappings and twenty-one complex type
 * mappings. A ProxyMap then gets that registry, session use, the WSDL location, the endpoint and
 * the interface before Registry.bind creates the proxy. Each Class looked up by name is cached in
 * its own static field, so later calls skip Class.forName for it. Types from the values package
 * are registered under the utcs.values namespace and the rest under utcs, matching the two package
 * mappings.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Has only static members; the cache fields are shared by every caller that loads this class
 * through the same class loader.
 */
public class OpenAPIServiceBind
{
    /**
     * Cached OpenAPIService Class, read by three checks in bind: for the port type, for the utcs
     * package mapping and for the proxy interface.
     */
    static Class serviceClassCache;

    /**
     * A base B becomes endpoint B/ws/OpenAPIService and WSDL B/wsdl/openapi.wsdl by plain
     * concatenation. A trailing slash on B gives a doubled slash, and a null B gives the text
     * null.
     */
    public static OpenAPIService bind(String localUrl) throws Exception
    {
        return OpenAPIServiceBind.bind(localUrl + "/ws/OpenAPIService", localUrl + "/wsdl/openapi.wsdl");
    }

    /**
     * Each type mapping below pairs an XML local name with the Java class of the same simple name,
     * plus the generic ComplexTypeSerializer and ComplexTypeDeserializer. Lookup failures for
     * mapped classes become NoClassDefFoundError, while a ClassNotFoundException for a serializer
     * class escapes through the throws clause.
     */
    public static OpenAPIService bind(String endpoint, String wsdlLocation) throws Exception
    {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload(false);

        // Filled step by step below and handed to the ProxyMap only once all mappings are in.
        TypeMappingRegistry typeMappingRegistry = new TypeMappingRegistry();

        // port mapping:
        
        Class cls;
        // Every service and WS type lookup below is cached in a static field; the unsynchronized
        // check may let two threads both load the class, which only repeats the same lookup.
        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.OpenAPIService");
            }
            catch(ClassNotFoundException ex)
            {
                // Converts the checked exception into an Error that carries only the message, so
                // handlers for Exception do not catch it.
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        // Binds the interface to the qualified name OpenAPIService in the utcs namespace.
        typeMappingRegistry.mapPortType(cls, new QName("utcs", "OpenAPIService"));

        // value type package mapping:
        
        typeMappingRegistry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
        
        // service package mapping:
        
        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.OpenAPIService");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        // serviceClassCache was set by the first lookup, so the check above takes the cached
        // class. utcs then maps to the interface's package, com.welvibex.utcs.webservice, while
        // utcs.values was bound to its values subpackage just before.
        typeMappingRegistry.mapPackage("utcs", cls.getPackage().getName());
        
        // type mapping:

        Class javaClass;
        // These three locals are shared by every block below. Each block overwrites all three
        // before its mapTypes call, so no class carries over from one mapping into the next.
        Class serializerClass;
        Class deserializerClass;
        
        // First of eight types that live directly in the webservice package and are registered
        // under utcs.
        if ((cls=wsFileClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSFile");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsFileClassCache = cls;
        }

        javaClass = cls;
        
        // The serializer and deserializer are resolved by name in every block rather than cached,
        // so each bind call does forty-two such lookups.
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSFile", 
            javaClass, serializerClass, deserializerClass);

        // Same pattern as WSFile; only the class name, its cache field and the XML local name
        // change from block to block.
        if ((cls=wsDatalineResourceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSDatalineResource");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsDatalineResourceClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSDatalineResource", 
            javaClass, serializerClass, deserializerClass);

        // This WSDate cache is a field of this class, separate from the one in
        // NotificationManagerServiceBind, so each class resolves WSDate once on its own.
        if ((cls=wsDateClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSDate");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsDateClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSDate", 
            javaClass, serializerClass, deserializerClass);

        // WSSceneProjectInfo gets its own mapping under utcs, distinct from WSProjectInfo further
        // down.
        if ((cls=wsSceneProjectInfoClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSSceneProjectInfo");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsSceneProjectInfoClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSSceneProjectInfo", 
            javaClass, serializerClass, deserializerClass);

        // WSResourceValueEvent and the following WSEventPackage are both plain webservice package
        // classes, so their XML names stay in utcs.
        if ((cls=wsResourceValueEventClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSResourceValueEvent");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsResourceValueEventClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSResourceValueEvent", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsEventPackageClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSEventPackage");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsEventPackageClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSEventPackage", 
            javaClass, serializerClass, deserializerClass);

        // WSVersionInfo is resolved from the cache field on every call after the first, like every
        // other mapped type.
        if ((cls=wsVersionInfoClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSVersionInfo");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsVersionInfoClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSVersionInfo", 
            javaClass, serializerClass, deserializerClass);

        // WSProjectInfo is the last of the eight utcs types; the next block switches namespace.
        if ((cls=wsProjectInfoClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSProjectInfo");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsProjectInfoClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSProjectInfo", 
            javaClass, serializerClass, deserializerClass);

        // From here on the classes live in the values subpackage, thirteen in all, starting with
        // WSResourceValue.
        if ((cls=wsResourceValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSResourceValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsResourceValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        // Registered under utcs.values rather than utcs, matching the package mapping of
        // com.welvibex.utcs.webservice.values added earlier.
        typeMappingRegistry.mapTypes("utcs.values", "WSResourceValue", 
            javaClass, serializerClass, deserializerClass);

        // WSWeekdayValue, WSTimeValue and WSTimerValue follow as three separate mappings, each
        // with its own cache field.
        if ((cls=wsWeekdayValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSWeekdayValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsWeekdayValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSWeekdayValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsTimeValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSTimeValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsTimeValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSTimeValue", 
            javaClass, serializerClass, deserializerClass);

        // Same handlers as every other type; the mapping does not vary the serializer per class.
        if ((cls=wsTimerValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSTimerValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsTimerValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSTimerValue", 
            javaClass, serializerClass, deserializerClass);

        // The three scene value classes, shutter, relay and dimmer, are each mapped separately
        // under utcs.values.
        if ((cls=wsSceneShutterSimpleValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSSceneShutterSimpleValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsSceneShutterSimpleValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSSceneShutterSimpleValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsSceneRelayValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSSceneRelayValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsSceneRelayValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSSceneRelayValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsSceneDimmerValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSSceneDimmerValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsSceneDimmerValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSSceneDimmerValue", 
            javaClass, serializerClass, deserializerClass);

        // WSPhoneNumberValue comes from the values subpackage, so its local name is qualified by
        // utcs.values.
        if ((cls=wsPhoneNumberValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSPhoneNumberValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsPhoneNumberValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSPhoneNumberValue", 
            javaClass, serializerClass, deserializerClass);

        // Integer, floating point, enum, date and boolean value classes make up the last five
        // mappings.
        if ((cls=wsIntegerValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSIntegerValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsIntegerValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSIntegerValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsFloatingPointValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSFloatingPointValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsFloatingPointValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSFloatingPointValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsEnumValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSEnumValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsEnumValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSEnumValue", 
            javaClass, serializerClass, deserializerClass);

        // WSDateValue is mapped under utcs.values, while WSDate from the parent package was mapped
        // under utcs; the two namespaces keep these local names apart.
        if ((cls=wsDateValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSDateValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsDateValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs.values", "WSDateValue", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsBooleanValueClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.values.WSBooleanValue");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsBooleanValueClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        // Last of the twenty-one type mappings, which line up one to one with the twenty-one type
        // cache fields at the end of the class.
        typeMappingRegistry.mapTypes("utcs.values", "WSBooleanValue", 
            javaClass, serializerClass, deserializerClass);

        // The registry is complete here; no mapping is added to it after this point.
        proxyMap.setTypeMappingRegistry(typeMappingRegistry);

        proxyMap.setUseSession(true);
        proxyMap.setWSDLLocation(wsdlLocation != null ? wsdlLocation : "../wsdl/openapi.wsdl");

        // Set unchanged; this method does not check the endpoint string.
        proxyMap.setEndpoint(endpoint);

        // Still cached from the first lookup, so the proxy interface is the same Class used for
        // the port type.
        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.OpenAPIService");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        proxyMap.setInterfaceClass(cls);

        // Throws ClassCastException if Registry.bind returns an object that does not implement
        // OpenAPIService.
        return (OpenAPIService)Registry.bind(proxyMap);
    }

    /**
     * One cache per mapped type, each null until bind first resolves that type. The field order
     * follows the order of the mappings in bind.
     */
    static Class wsFileClassCache;
    static Class wsDatalineResourceClassCache;
    static Class wsDateClassCache;
    static Class wsSceneProjectInfoClassCache;
    static Class wsResourceValueEventClassCache;
    static Class wsEventPackageClassCache;
    static Class wsVersionInfoClassCache;
    static Class wsProjectInfoClassCache;
    /**
     * Caches from here down hold the thirteen classes of the values subpackage, mapped under
     * utcs.values.
     */
    static Class wsResourceValueClassCache;
    static Class wsWeekdayValueClassCache;
    static Class wsTimeValueClassCache;
    static Class wsTimerValueClassCache;
    static Class wsSceneShutterSimpleValueClassCache;
    static Class wsSceneRelayValueClassCache;
    static Class wsSceneDimmerValueClassCache;
    static Class wsPhoneNumberValueClassCache;
    static Class wsIntegerValueClassCache;
    static Class wsFloatingPointValueClassCache;
    static Class wsEnumValueClassCache;
    static Class wsDateValueClassCache;
    static Class wsBooleanValueClassCache;
}
