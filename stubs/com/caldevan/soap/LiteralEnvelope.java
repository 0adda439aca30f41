// REPLACEMENT of the toolkit's LiteralEnvelope: own code, written from its callers and the SOAP contract.
package com.caldevan.soap;

import com.caldevan.soap.encoding.ComplexTypeDeserializer;
import com.caldevan.soap.encoding.ComplexTypeSerializer;
import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.caldevan.tools.Options;
import com.caldevan.wsdl.Message;
import com.caldevan.wsdl.Operation;
import com.caldevan.wsdl.Part;
import com.caldevan.wsdl.PortType;
import com.caldevan.wsdl.WSDLHolder;
import com.caldevan.xml.schema.gen.SchemaConverterInstance;
import com.caldevan.xml.schema.types.TypeReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A SOAP 1.1 rpc/literal message of one operation: the body element is named after the operation and
 * holds one child per part of the message, in order.
 */
public class LiteralEnvelope extends Envelope
{
	public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	private static final Map<String, Class> PRIMITIVES = Map.of("int", int.class, "long", long.class,
			"short", short.class, "byte", byte.class, "boolean", boolean.class, "double", double.class,
			"float", float.class, "char", char.class);

	private WSDLHolder wsdlHolder;
	private PortType portType;
	private Operation operation;
	private Message message;

	public LiteralEnvelope(WSDLHolder wsdlHolder)
	{
		this.wsdlHolder = wsdlHolder;
	}

	public WSDLHolder getWSDLHolder() { return wsdlHolder; }
	public PortType getPortType() { return portType; }
	public void setPortType(PortType portType) { this.portType = portType; }
	public Operation getOperation() { return operation; }
	public void setOperation(Operation operation) { this.operation = operation; }
	public void setMessage(Message message) { this.message = message; }

	/** The message as a request document, UTF-8. */
	public byte[] write(TypeMappingRegistry registry) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
		root.setAttributeNS(XMLNS, "xmlns:soapenv", SOAP_ENV);
		root.setAttributeNS(XMLNS, "xmlns:xsi", ComplexTypeSerializer.XSI);
		doc.appendChild(root);
		Element body = (Element) root.appendChild(doc.createElementNS(SOAP_ENV, "soapenv:Body"));
		String ns = portType.getName().getNamespaceURI();
		Element call = (Element) body.appendChild(doc.createElementNS(ns, "ns:" + operation.getName()));
		call.setAttributeNS(XMLNS, "xmlns:ns", ns);
		Part[] parts = message.getMessagePart();
		SchemaConverterInstance converter = converter(registry);
		for (int i = 0; i < parts.length; i++)
		{
			ComplexTypeSerializer.serialize(call, parts[i].getName(), getParameter(i),
					getJavaType(converter, parts[i]), registry);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** Reads an answer: its fault, or the parameters of the message's parts in order. */
	public void read(byte[] xml, TypeMappingRegistry registry) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		Element body = null;
		for (Element child : ComplexTypeDeserializer.getChildElements(root))
		{
			if ("Body".equals(child.getLocalName()) && SOAP_ENV.equals(child.getNamespaceURI()))
			{
				body = child;
			}
		}
		List<Element> answer = body == null ? List.of() : ComplexTypeDeserializer.getChildElements(body);
		if (answer.isEmpty())
		{
			throw new java.io.IOException("No SOAP body in the answer");
		}
		List<Element> values = ComplexTypeDeserializer.getChildElements(answer.get(0));
		if ("Fault".equals(answer.get(0).getLocalName()) && SOAP_ENV.equals(answer.get(0).getNamespaceURI()))
		{
			String faultCode = null, faultString = null;
			Vector detail = new Vector();
			for (Element value : values)
			{
				if (value.getLocalName().equals("faultcode"))
				{
					faultCode = value.getTextContent();
				}
				else if (value.getLocalName().equals("faultstring"))
				{
					faultString = value.getTextContent();
				}
				else if (value.getLocalName().equals("detail"))
				{
					for (Element entry : ComplexTypeDeserializer.getChildElements(value))
					{
						detail.add(entry.getTextContent());
					}
				}
			}
			fault = new Fault(faultCode, faultString, detail);
			return;
		}
		Part[] parts = message.getMessagePart();
		SchemaConverterInstance converter = converter(registry);
		for (int i = 0; i < parts.length; i++)
		{
			Class type = getJavaType(converter, parts[i]);
			// primitive arrays come back as arrays of their wrappers, which ClientProxy unwraps
			if (type.isArray() && type.getComponentType().isPrimitive())
			{
				type = Array.newInstance(MethodType.methodType(type.getComponentType()).wrap().returnType(), 0).getClass();
			}
			setParameter(i < values.size() ? ComplexTypeDeserializer.deserialize(values.get(i), type, registry) : null);
		}
	}

	private SchemaConverterInstance converter(TypeMappingRegistry registry)
	{
		Options options = new Options();
		registry.getPackage().forEach((ns, pkg) -> options.setPackageMapping((String) ns, (String) pkg));
		return new SchemaConverterInstance(wsdlHolder.getAllType(), options);
	}

	private Class getJavaType(SchemaConverterInstance converter, Part part) throws ClassNotFoundException
	{
		TypeReference type = part.getType();
		return forName(part.getPartType() == Part.ELEMENT
				? converter.getQualifiedJavaType(wsdlHolder.getElement(type.getTargetNamespace(), type.getName()))
				: converter.getQualifiedJavaType(type));
	}

	private static Class forName(String name) throws ClassNotFoundException
	{
		if (name.endsWith("[]"))
		{
			return Array.newInstance(forName(name.substring(0, name.length() - 2)), 0).getClass();
		}
		return PRIMITIVES.containsKey(name) ? PRIMITIVES.get(name) : Class.forName(name);
	}
}
