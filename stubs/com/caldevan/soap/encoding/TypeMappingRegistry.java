// REPLACEMENT of the toolkit's TypeMappingRegistry: own code, written from its callers.
package com.caldevan.soap.encoding;

import com.caldevan.QName;

import java.util.Hashtable;

/**
 * Maps service interfaces to port types, namespaces to Java packages and XML types to Java classes.
 * Port types and XML types are keyed by class name, Java types by their QName.
 */
public class TypeMappingRegistry
{
	private Hashtable portTypes = new Hashtable();
	private Hashtable packages = new Hashtable();
	private Hashtable javaTypes = new Hashtable();
	private Hashtable xmlTypes = new Hashtable();

	public void mapPortType(Class iface, QName portType)
	{
		portTypes.put(iface.getName(), portType);
	}

	public QName getPortType(Class iface)
	{
		return (QName) portTypes.get(iface.getName());
	}

	public void mapPackage(String namespace, String javaPackage)
	{
		packages.put(namespace, javaPackage);
	}

	/** namespace -> Java package */
	public Hashtable getPackage()
	{
		return packages;
	}

	/** Every mapped type is written and read by ComplexTypeSerializer/ComplexTypeDeserializer. */
	public void mapTypes(String ns, String localName, Class javaClass, Class serializerClass, Class deserializerClass)
	{
		javaTypes.put(new QName(ns, localName), javaClass);
		xmlTypes.put(javaClass.getName(), new QName(ns, localName));
	}

	public Class getJavaType(String ns, String localName)
	{
		return (Class) javaTypes.get(new QName(ns, localName));
	}

	public QName getXmlType(Class javaClass)
	{
		return (QName) xmlTypes.get(javaClass.getName());
	}
}
