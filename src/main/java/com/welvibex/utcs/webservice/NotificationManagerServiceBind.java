/*
 * Builds a client proxy for the notification manager web service. It fills a fresh
 * TypeMappingRegistry and ProxyMap on every call, then hands the ProxyMap to Registry.bind. The
 * one-argument bind derives both URLs from a base address and delegates to the two-argument form,
 * which does all the work. Class objects for the service interface and the two mapped data types
 * are looked up by name once and kept in static fields that all calls share.
 */
package com.welvibex.utcs.webservice;

import com.caldevan.QName;
import com.caldevan.registry.ProxyMap;
import com.caldevan.registry.Registry;
import com.caldevan.soap.encoding.TypeMappingRegistry;

public class NotificationManagerServiceBind
{
    /**
     * Cached Class of NotificationManagerService, null until the first lookup in bind and then
     * read by all three service checks there.
     */
    static Class serviceClassCache;

    /**
     * Builds both URLs by plain concatenation: a base B gives endpoint
     * B/ws/NotificationManagerService and WSDL B/wsdl/notificationmanager.wsdl. A base ending in a
     * slash yields a doubled slash, and a null base becomes the text null.
     */
    public static NotificationManagerService bind(String localUrl) throws Exception
    {
        return NotificationManagerServiceBind.bind(localUrl + "/ws/NotificationManagerService", localUrl + "/wsdl/notificationmanager.wsdl");
    }

    /**
     * A failed lookup of a mapped class surfaces as NoClassDefFoundError, while a missing
     * serializer class throws ClassNotFoundException through the throws clause.
     */
    public static NotificationManagerService bind(String endpoint, String wsdlLocation) throws Exception
    {
        ProxyMap proxyMap = new ProxyMap();
        proxyMap.setDisplayPayload(false);

        TypeMappingRegistry typeMappingRegistry = new TypeMappingRegistry();

        // port mapping:
        
        Class cls;
        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.NotificationManagerService");
            }
            catch(ClassNotFoundException ex)
            {
                // Rethrown as an Error that keeps only the original message, so callers that catch
                // only Exception do not see it.
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        // Ties the interface to the name NotificationManagerService in the utcs namespace.
        typeMappingRegistry.mapPortType(cls, new QName("utcs", "NotificationManagerService"));

        // value type package mapping:
        
        typeMappingRegistry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
        
        // service package mapping:
        
        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.NotificationManagerService");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        // The first lookup has already filled serviceClassCache, so the check above reuses it. The
        // utcs namespace then maps to the interface's own package, com.welvibex.utcs.webservice.
        typeMappingRegistry.mapPackage("utcs", cls.getPackage().getName());
        
        // type mapping:

        Class javaClass;
        Class serializerClass;
        Class deserializerClass;
        
        // WSDate and WSNotificationMessage are both registered under utcs with the same generic
        // complex type serializer and deserializer; only the Java class and local name differ.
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
        
        // Unlike the mapped classes, these two are resolved by name on every call rather than
        // cached.
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSDate", 
            javaClass, serializerClass, deserializerClass);

        if ((cls=wsNotificationMessageClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.WSNotificationMessage");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            wsNotificationMessageClassCache = cls;
        }

        javaClass = cls;
        
        serializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeSerializer");
        
        deserializerClass = Class.forName("com.caldevan.soap.encoding.ComplexTypeDeserializer");
        
        typeMappingRegistry.mapTypes("utcs", "WSNotificationMessage", 
            javaClass, serializerClass, deserializerClass);

        // Attached only after every port, package and type mapping has been added.
        proxyMap.setTypeMappingRegistry(typeMappingRegistry);

        proxyMap.setUseSession(true);
        // The one-argument overload never passes null, so this relative default only applies to
        // direct callers of this form.
        proxyMap.setWSDLLocation(wsdlLocation != null ? wsdlLocation : "../wsdl/notificationmanager.wsdl");

        proxyMap.setEndpoint(endpoint);

        if ((cls=serviceClassCache) == null)
        {
            try
            {
                cls = Class.forName("com.welvibex.utcs.webservice.NotificationManagerService");
            }
            catch(ClassNotFoundException ex)
            {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            serviceClassCache = cls;
        }
        
        // Cached by now, so the proxy interface is the same Class used for the port type.
        proxyMap.setInterfaceClass(cls);

        // Throws ClassCastException if Registry.bind returns an object that does not implement
        // NotificationManagerService.
        return (NotificationManagerService)Registry.bind(proxyMap);
    }

    /**
     * Caches for the two mapped data types, filled on first use in bind; they are separate from
     * same-named fields in other classes.
     */
    static Class wsDateClassCache;
    static Class wsNotificationMessageClassCache;
}
