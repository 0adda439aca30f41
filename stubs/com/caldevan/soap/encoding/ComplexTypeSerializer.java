// REPLACEMENT of the toolkit's ComplexTypeSerializer: own code, written from its callers and the SOAP contract.
package com.caldevan.soap.encoding;

import com.caldevan.QName;

import org.w3c.dom.Element;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a value as an element: simple types as text, arrays as <item> children, beans as one child
 * per property; null as xsi:nil, and xsi:type where the runtime class is not the declared type.
 */
public class ComplexTypeSerializer
{
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	static final Set<Class> SIMPLE = Set.of(String.class, Integer.class, Long.class, Short.class, Byte.class,
			Boolean.class, Double.class, Float.class, Date.class, Base64.class);
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);

	public ComplexTypeSerializer()
	{
	}

	/** Appends to parent a child element `name` holding value, written as the declared Java type. */
	public static void serialize(Element parent, String name, Object value, Class declaredType,
			TypeMappingRegistry registry)
	{
		Element element = (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(null, name));
		if (value == null)
		{
			declareXsi(element).setAttributeNS(XSI, "xsi:nil", "true");
		}
		else if (isSimple(declaredType))
		{
			element.setTextContent(value instanceof Date ? DATE.format(((Date) value).toInstant())
					: value instanceof Base64 ? java.util.Base64.getEncoder().encodeToString(((Base64) value).getBytes())
					: value.toString());
		}
		else if (declaredType.isArray())
		{
			for (int i = 0; i < Array.getLength(value); i++)
			{
				serialize(element, "item", Array.get(value, i), declaredType.getComponentType(), registry);
			}
		}
		else
		{
			Class type = value.getClass();
			if (type != declaredType)
			{
				QName xmlType = registry.getXmlType(type);
				if (xmlType == null)
				{
					throw new IllegalArgumentException("No type mapping for " + type.getName());
				}
				element.setAttributeNS(XMLNS, "xmlns:t", xmlType.getNamespaceURI());
				declareXsi(element).setAttributeNS(XSI, "xsi:type", "t:" + xmlType.getLocalPart());
			}
			try
			{
				for (Map.Entry<String, Object> property : accessors(type).entrySet())
				{
					Object accessor = property.getValue();
					Object propertyValue = accessor instanceof Field ? ((Field) accessor).get(value)
							: ((PropertyDescriptor) accessor).getReadMethod().invoke(value);
					serialize(element, property.getKey(), propertyValue, typeOf(accessor), registry);
				}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalArgumentException("Cannot write " + type.getName(), e);
			}
		}
	}

	/**
	 * The bean's properties in the order they are written: public non-static non-transient fields if
	 * the class has any, else the Introspector's read/write properties.
	 */
	public static Map<String, Class> getProperties(Class beanClass)
	{
		Map<String, Class> properties = new LinkedHashMap<>();
		accessors(beanClass).forEach((name, accessor) -> properties.put(name, typeOf(accessor)));
		return properties;
	}

	/** property name -> Field or PropertyDescriptor, in the order of getProperties */
	static Map<String, Object> accessors(Class beanClass)
	{
		Map<String, Object> accessors = new LinkedHashMap<>();
		List<Class> hierarchy = new ArrayList<>();
		for (Class c = beanClass; c != null && c != Object.class; c = c.getSuperclass())
		{
			hierarchy.add(0, c);
		}
		for (Class c : hierarchy)
		{
			for (Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers))
				{
					accessors.put(field.getName(), field);
				}
			}
		}
		if (accessors.isEmpty())
		{
			try
			{
				for (PropertyDescriptor descriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors())
				{
					if (descriptor.getReadMethod() != null && descriptor.getWriteMethod() != null)
					{
						accessors.put(descriptor.getName(), descriptor);
					}
				}
			}
			catch (IntrospectionException e)
			{
				throw new IllegalArgumentException("Cannot read the properties of " + beanClass.getName(), e);
			}
		}
		return accessors;
	}

	static Class typeOf(Object accessor)
	{
		return accessor instanceof Field ? ((Field) accessor).getType() : ((PropertyDescriptor) accessor).getPropertyType();
	}

	static boolean isSimple(Class type)
	{
		return type.isPrimitive() || SIMPLE.contains(type);
	}

	private static Element declareXsi(Element element)
	{
		if (!XSI.equals(element.lookupNamespaceURI("xsi")))
		{
			element.setAttributeNS(XMLNS, "xmlns:xsi", XSI);
		}
		return element;
	}
}
