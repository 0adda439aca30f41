/*
 * Builds a SOAP client proxy for the production test service by filling a type mapping registry,
 * configuring a proxy map with it, and handing the map to the caldevan Registry. The two-argument
 * bind does all of this work; the one-argument form only derives the endpoint and WSDL addresses
 * from a base URL. The service interface and nineteen data classes are loaded by name and cached
 * in static fields that every call shares. Those nineteen data classes are mapped, six under the
 * "utcs" namespace and thirteen under "utcs.values". Registry.bind runs last, after the registry
 * is complete and attached.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

/**
 * Builds a client proxy for ProductionTestService on the caldevan SOAP stack. Every call builds a
 * fresh ProxyMap and TypeMappingRegistry, so no mapping state carries over between bound proxies.
 */
public class ProductionTestServiceBind {

    /**
     * Caches the service interface class, which bind reads three times: for the port type mapping,
     * for the package name behind the "utcs" namespace, and as the proxy interface.
     */
    static Class productionTestServiceClass;

    /**
     * This and each field below caches one class that bind loads by name. It stays null until a
     * call reaches that lookup. A failed lookup leaves it null, so the next call tries again.
     */
    static Class wsProductInformationClass;

    static Class wsDatalineResourceClass;

    static Class wsFileClass;

    static Class wsDateClass;

    static Class wsSceneProjectInfoClass;

    static Class wsProjectInfoClass;

    static Class wsResourceValueClass;

    static Class wsBooleanValueClass;

    static Class wsWeekdayValueClass;

    static Class wsTimeValueClass;

    static Class wsTimerValueClass;

    static Class wsSceneShutterSimpleValueClass;

    static Class wsSceneRelayValueClass;

    static Class wsSceneDimmerValueClass;

    static Class wsPhoneNumberValueClass;

    static Class wsIntegerValueClass;

    static Class wsFloatingPointValueClass;

    static Class wsEnumValueClass;

    static Class wsDateValueClass;

    /**
     * Appends fixed paths to the base, so a base of "base" gives the endpoint
     * "base/ws/ProductionTestService" and the WSDL "base/wsdl/productiontest.wsdl". A trailing
     * slash on the base produces a doubled slash, and a null base becomes the text "null" through
     * string concatenation.
     */
    public static ProductionTestService bind(String url) throws Exception {

        return bind(url + "/ws/ProductionTestService", url
                + "/wsdl/productiontest.wsdl");
    }

    /**
     * The url is used as the full endpoint as given. A null wsdlLocation falls back to a relative
     * default. Any failure to load a mapped class or the caldevan serializer classes surfaces as
     * an exception or error from this call, before any proxy exists.
     */
    public static ProductionTestService bind(String url, String wsdlLocation)
            throws Exception {

        Class clazz;

        ProxyMap pm = new ProxyMap();
        // Set on the fresh map before any other proxy setting, so each bound proxy starts with
        // payload display off.
        pm.setDisplayPayload(false);

        TypeMappingRegistry tmr = new TypeMappingRegistry();

        clazz = productionTestServiceClass;

        if (clazz == null) {
            try {
                productionTestServiceClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                // Turns the checked lookup failure into an Error. Callers that catch only
                // Exception, as the throws clause suggests, do not catch it.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Maps the service interface as the port type under the "utcs" namespace, using the class
        // cached just above.
        tmr.mapPortType(clazz, new QName("utcs", "ProductionTestService"));

        // Maps the "utcs.values" namespace onto the Java values package, where all thirteen value
        // types mapped further down are loaded from.
        tmr.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");

        // The field was filled by the lookup above, so this check finds it set and reuses the
        // cached class.
        clazz = productionTestServiceClass;

        if (clazz == null) {
            try {
                productionTestServiceClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Derives the Java package from the interface class rather than a literal, so "utcs" maps
        // to "com.welvibex.utcs.webservice". That is the package the six non-value types below are
        // loaded from.
        tmr.mapPackage("utcs", clazz.getPackage().getName());

        clazz = wsProductInformationClass;

        if (clazz == null) {
            try {
                wsProductInformationClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSProductInformation");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Every complex type uses the generic caldevan bean serializer and deserializer. These
        // classes are looked up by name on every call and are not cached. Adding a type to the
        // service needs a matching entry here, or it cannot be sent or received.
        tmr.mapTypes("utcs", "WSProductInformation", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsDatalineResourceClass;

        if (clazz == null) {
            try {
                wsDatalineResourceClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSDatalineResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // As with every mapTypes call here, the arguments are the namespace, the local type name,
        // the Java class, then the serializer and deserializer classes. A ClassNotFoundException
        // from the two serializer lookups is not wrapped and propagates as a checked exception,
        // unlike the NoClassDefFoundError thrown for mapped classes.
        tmr.mapTypes("utcs", "WSDatalineResource", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsFileClass;

        if (clazz == null) {
            try {
                wsFileClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSFile");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSFile", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsDateClass;

        if (clazz == null) {
            try {
                wsDateClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSDate");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Maps WSDate under "utcs". WSDateValue is mapped separately under "utcs.values", so the
        // two names never share one qualified name.
        tmr.mapTypes("utcs", "WSDate", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsSceneProjectInfoClass;

        if (clazz == null) {
            try {
                wsSceneProjectInfoClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSSceneProjectInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSSceneProjectInfo", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsProjectInfoClass;

        if (clazz == null) {
            try {
                wsProjectInfoClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.WSProjectInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSProjectInfo", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsResourceValueClass;

        if (clazz == null) {
            try {
                wsResourceValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSResourceValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // From here on, every type is mapped under "utcs.values" and loaded from the values
        // subpackage, matching the package mapping made earlier. Here the local type names match
        // the Java simple names as well.
        tmr.mapTypes("utcs.values", "WSResourceValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsBooleanValueClass;

        if (clazz == null) {
            try {
                wsBooleanValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSBooleanValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSBooleanValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsWeekdayValueClass;

        if (clazz == null) {
            try {
                wsWeekdayValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSWeekdayValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSWeekdayValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsTimeValueClass;

        if (clazz == null) {
            try {
                wsTimeValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSTimeValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSTimeValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsTimerValueClass;

        if (clazz == null) {
            try {
                wsTimerValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSTimerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSTimerValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsSceneShutterSimpleValueClass;

        if (clazz == null) {
            try {
                wsSceneShutterSimpleValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneShutterSimpleValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The long class name moves the serializer lookup onto its own line; the arguments and
        // their order are the same as in the other mappings.
        tmr.mapTypes("utcs.values", "WSSceneShutterSimpleValue", clazz,
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsSceneRelayValueClass;

        if (clazz == null) {
            try {
                wsSceneRelayValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneRelayValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSSceneRelayValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsSceneDimmerValueClass;

        if (clazz == null) {
            try {
                wsSceneDimmerValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneDimmerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSSceneDimmerValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsPhoneNumberValueClass;

        if (clazz == null) {
            try {
                wsPhoneNumberValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSPhoneNumberValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSPhoneNumberValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsIntegerValueClass;

        if (clazz == null) {
            try {
                wsIntegerValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSIntegerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Numeric and text-like value types are mapped with the same bean serializers as the rest;
        // no mapping here uses a type-specific serializer.
        tmr.mapTypes("utcs.values", "WSIntegerValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsFloatingPointValueClass;

        if (clazz == null) {
            try {
                wsFloatingPointValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSFloatingPointValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSFloatingPointValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsEnumValueClass;

        if (clazz == null) {
            try {
                wsEnumValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSEnumValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSEnumValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        clazz = wsDateValueClass;

        if (clazz == null) {
            try {
                wsDateValueClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.values.WSDateValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Last type mapping. The registry is complete only after this line, and it must be
        // complete before it is handed to the proxy map.
        tmr.mapTypes("utcs.values", "WSDateValue", clazz, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        // Attaches the registry only after all nineteen types are mapped, so the proxy map never
        // sees a partly filled registry.
        pm.setTypeMappingRegistry(tmr);
        // Session use is set on every proxy this method builds; neither bind form lets the caller
        // change it.
        pm.setUseSession(true);
        // The relative fallback is resolved by caldevan, not against the endpoint url.
        pm
                .setWSDLLocation(wsdlLocation != null ? wsdlLocation
                        : "../wsdl/productiontest.wsdl");
        // The endpoint is stored unchanged. With the one-argument bind it is the base URL plus
        // "/ws/ProductionTestService".
        pm.setEndpoint(url);

        // The interface class was cached at the first lookup, so this reads the same class used
        // for the port type mapping.
        clazz = productionTestServiceClass;

        if (clazz == null) {
            try {
                productionTestServiceClass = clazz = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        pm.setInterfaceClass(clazz);

        // Registry.bind receives the fully configured map. Its result is cast to the service
        // interface, so a returned object of any other type fails with ClassCastException here.
        return (ProductionTestService) Registry.bind(pm);
    }

}
