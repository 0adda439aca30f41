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
     * Cached Class objects, filled lazily on first use and then reused by later calls. The fields
     * are unsynchronized, so two threads may both load a class; each writes the same Class object,
     * so the race only costs a repeated lookup.
     */
    static Class productionTestServiceClass;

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

        Class jaxwsClass;

        ProxyMap pm = new ProxyMap();
        // Keeps the SOAP payload out of the display, so message contents are not shown.
        pm.setDisplayPayload(false);

        TypeMappingRegistry tmr = new TypeMappingRegistry();

        jaxwsClass = productionTestServiceClass;

        if (jaxwsClass == null) {
            try {
                productionTestServiceClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                // Rethrows a missing service class as a linkage error, so callers see the same
                // failure a direct class reference would give. It is an Error and is not covered
                // by the throws Exception clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The port type must be registered under the "utcs" namespace prefix, the same prefix that
        // is used for the type mappings below.
        tmr.mapPortType(jaxwsClass, new QName("utcs", "ProductionTestService"));

        // Maps the "utcs.values" prefix to the values package. The value types registered below
        // use this prefix, while the top-level types use "utcs".
        tmr.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");

        jaxwsClass = productionTestServiceClass;

        if (jaxwsClass == null) {
            try {
                productionTestServiceClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // The "utcs" prefix is tied to the service interface's own package rather than a literal
        // name, so moving the interface moves this mapping with it.
        tmr.mapPackage("utcs", jaxwsClass.getPackage().getName());

        jaxwsClass = wsProductInformationClass;

        if (jaxwsClass == null) {
            try {
                wsProductInformationClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSProductInformation");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Every complex type uses the generic caldevan bean serializer and deserializer. These
        // classes are looked up by name on every call and are not cached. Adding a type to the
        // service needs a matching entry here, or it cannot be sent or received.
        tmr.mapTypes("utcs", "WSProductInformation", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsDatalineResourceClass;

        if (jaxwsClass == null) {
            try {
                wsDatalineResourceClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSDatalineResource");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSDatalineResource", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsFileClass;

        if (jaxwsClass == null) {
            try {
                wsFileClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSFile");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSFile", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsDateClass;

        if (jaxwsClass == null) {
            try {
                wsDateClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSDate");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSDate", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsSceneProjectInfoClass;

        if (jaxwsClass == null) {
            try {
                wsSceneProjectInfoClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSSceneProjectInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSSceneProjectInfo", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsProjectInfoClass;

        if (jaxwsClass == null) {
            try {
                wsProjectInfoClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.WSProjectInfo");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs", "WSProjectInfo", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsResourceValueClass;

        if (jaxwsClass == null) {
            try {
                wsResourceValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSResourceValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // WSResourceValue is registered before its variants below. Each variant is mapped under
        // its own name in "utcs.values", so the WSDL type names must match these strings exactly.
        tmr.mapTypes("utcs.values", "WSResourceValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsBooleanValueClass;

        if (jaxwsClass == null) {
            try {
                wsBooleanValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSBooleanValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSBooleanValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsWeekdayValueClass;

        if (jaxwsClass == null) {
            try {
                wsWeekdayValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSWeekdayValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSWeekdayValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsTimeValueClass;

        if (jaxwsClass == null) {
            try {
                wsTimeValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSTimeValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSTimeValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsTimerValueClass;

        if (jaxwsClass == null) {
            try {
                wsTimerValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSTimerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSTimerValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsSceneShutterSimpleValueClass;

        if (jaxwsClass == null) {
            try {
                wsSceneShutterSimpleValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneShutterSimpleValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSSceneShutterSimpleValue", jaxwsClass,
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsSceneRelayValueClass;

        if (jaxwsClass == null) {
            try {
                wsSceneRelayValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneRelayValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSSceneRelayValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsSceneDimmerValueClass;

        if (jaxwsClass == null) {
            try {
                wsSceneDimmerValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSSceneDimmerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSSceneDimmerValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsPhoneNumberValueClass;

        if (jaxwsClass == null) {
            try {
                wsPhoneNumberValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSPhoneNumberValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSPhoneNumberValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsIntegerValueClass;

        if (jaxwsClass == null) {
            try {
                wsIntegerValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSIntegerValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSIntegerValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsFloatingPointValueClass;

        if (jaxwsClass == null) {
            try {
                wsFloatingPointValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSFloatingPointValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSFloatingPointValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsEnumValueClass;

        if (jaxwsClass == null) {
            try {
                wsEnumValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSEnumValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSEnumValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        jaxwsClass = wsDateValueClass;

        if (jaxwsClass == null) {
            try {
                wsDateValueClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.values.WSDateValue");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        tmr.mapTypes("utcs.values", "WSDateValue", jaxwsClass, Class
                .forName("com.caldevan.soap.encoding.ComplexTypeSerializer"),
                Class
                        .forName("com.caldevan.soap.encoding.ComplexTypeDeserializer"));

        // The registry is attached only after every mapping is added.
        pm.setTypeMappingRegistry(tmr);
        // Session use is on, so consecutive calls through one proxy share a server session.
        // Separate bind calls give separate proxies.
        pm.setUseSession(true);
        // The relative fallback is resolved by caldevan, not against the endpoint url.
        pm
                .setWSDLLocation(wsdlLocation != null ? wsdlLocation
                        : "../wsdl/productiontest.wsdl");
        pm.setEndpoint(url);

        jaxwsClass = productionTestServiceClass;

        if (jaxwsClass == null) {
            try {
                productionTestServiceClass = jaxwsClass = Class
                        .forName("com.welvibex.utcs.webservice.ProductionTestService");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Sets the interface that the returned proxy implements. The cast below depends on it
        // being ProductionTestService.
        pm.setInterfaceClass(jaxwsClass);

        // Registry.bind creates the dynamic proxy from the configured map.
        return (ProductionTestService) Registry.bind(pm);
    }

}
