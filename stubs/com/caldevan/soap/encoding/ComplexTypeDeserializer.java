// REPLACEMENT of the toolkit's ComplexTypeDeserializer: own code, written from its callers and the SOAP contract.
package com.caldevan.soap.encoding;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Reads what ComplexTypeSerializer writes. */
public class ComplexTypeDeserializer
{
	public ComplexTypeDeserializer()
	{
	}

	/** Reads the value held by element as the declared Java type (xsi:type and xsi:nil honoured). */
	public static Object deserialize(Element element, Class declaredType, TypeMappingRegistry registry)
	{
		String nil = element.getAttributeNS(ComplexTypeSerializer.XSI, "nil");
		if (nil.equals("true") || nil.equals("1"))
		{
			return null;
		}
		Class type = declaredType;
		String xsiType = element.getAttributeNS(ComplexTypeSerializer.XSI, "type");
		if (xsiType.length() > 0)
		{
			int colon = xsiType.indexOf(':');
			Class mapped = registry.getJavaType(element.lookupNamespaceURI(colon < 0 ? null : xsiType.substring(0, colon)),
					xsiType.substring(colon + 1));
			if (mapped != null && declaredType.isAssignableFrom(mapped))
			{
				type = mapped;
			}
		}
		if (ComplexTypeSerializer.isSimple(type))
		{
			return fromText(element.getTextContent(), MethodType.methodType(type).wrap().returnType());
		}
		List<Element> children = getChildElements(element);
		if (type.isArray())
		{
			Object array = Array.newInstance(type.getComponentType(), children.size());
			for (int i = 0; i < children.size(); i++)
			{
				Array.set(array, i, deserialize(children.get(i), type.getComponentType(), registry));
			}
			return array;
		}
		try
		{
			Object bean = type.getDeclaredConstructor().newInstance();
			Map<String, Object> accessors = ComplexTypeSerializer.accessors(type);
			for (Element child : children)
			{
				Object accessor = accessors.get(child.getLocalName() != null ? child.getLocalName() : child.getNodeName());
				if (accessor != null)
				{
					Object value = deserialize(child, ComplexTypeSerializer.typeOf(accessor), registry);
					if (accessor instanceof Field)
					{
						((Field) accessor).set(bean, value);
					}
					else
					{
						((PropertyDescriptor) accessor).getWriteMethod().invoke(bean, value);
					}
				}
			}
			return bean;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Cannot read " + type.getName(), e);
		}
	}

	/** The element children of element, in document order. */
	public static List<Element> getChildElements(Element element)
	{
		List<Element> children = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				children.add((Element) child);
			}
		}
		return children;
	}

	private static Object fromText(String text, Class type)
	{
		if (type == String.class)
		{
			return text;
		}
		text = text.trim();
		return type == Integer.class ? Integer.valueOf(text)
				: type == Long.class ? Long.valueOf(text)
				: type == Short.class ? Short.valueOf(text)
				: type == Byte.class ? Byte.valueOf(text)
				: type == Boolean.class ? Boolean.valueOf(text.equals("true") || text.equals("1"))
				: type == Double.class ? Double.valueOf(text)
				: type == Float.class ? Float.valueOf(text)
				: type == Date.class ? Date.from(OffsetDateTime.parse(text).toInstant())
				: new Base64(java.util.Base64.getMimeDecoder().decode(text));
	}
}
