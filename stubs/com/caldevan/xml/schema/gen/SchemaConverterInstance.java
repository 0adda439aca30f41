// REPLACEMENT of the toolkit's SchemaConverterInstance: own code, written from its callers.
package com.caldevan.xml.schema.gen;

import com.caldevan.tools.Options;
import com.caldevan.wsdl.WSDLHolder;
import com.caldevan.xml.schema.Element;
import com.caldevan.xml.schema.types.TypeReference;

import java.util.Map;

/**
 * Names the Java type of a schema type: built-in types by their Java name, a complex type whose only
 * element repeats as its item type plus "[]", any other complex type by its namespace's package.
 */
public class SchemaConverterInstance
{
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";
	private static final Map<String, String> BUILT_IN = Map.of("int", "int", "long", "long", "short", "short",
			"byte", "byte", "boolean", "boolean", "double", "double", "float", "float", "string", "java.lang.String",
			"dateTime", "java.util.Date", "base64Binary", "com.caldevan.soap.encoding.Base64");
	private static final Map<String, String> WRAPPERS = Map.of("int", "java.lang.Integer", "long", "java.lang.Long",
			"short", "java.lang.Short", "byte", "java.lang.Byte", "boolean", "java.lang.Boolean",
			"double", "java.lang.Double", "float", "java.lang.Float");

	private Map<String, org.w3c.dom.Element> types;
	private Options options;

	/** types: the complex types of the WSDL, keyed "{namespace}name" (WSDLHolder.getAllType()) */
	public SchemaConverterInstance(Map<String, org.w3c.dom.Element> types, Options options)
	{
		this.types = types;
		this.options = options;
	}

	public String getQualifiedJavaType(TypeReference type)
	{
		if (XSD.equals(type.getTargetNamespace()))
		{
			return BUILT_IN.get(type.getName());
		}
		org.w3c.dom.Element complexType = types.get("{" + type.getTargetNamespace() + "}" + type.getName());
		if (complexType != null)
		{
			org.w3c.dom.NodeList elements = complexType.getElementsByTagNameNS(XSD, "element");
			if (elements.getLength() == 1 && "unbounded".equals(((org.w3c.dom.Element) elements.item(0)).getAttribute("maxOccurs")))
			{
				return getQualifiedJavaType(WSDLHolder.typeReference((org.w3c.dom.Element) elements.item(0), "type")) + "[]";
			}
		}
		String javaPackage = options.getPackageMapping(type.getTargetNamespace());
		return javaPackage == null ? type.getName() : javaPackage + "." + type.getName();
	}

	public String getQualifiedJavaType(Element element)
	{
		return getQualifiedJavaType(element.getType());
	}

	/** The wrapper class of a primitive type name, else null. */
	public String getWrapperClassName(String javaType)
	{
		return WRAPPERS.get(javaType);
	}
}
