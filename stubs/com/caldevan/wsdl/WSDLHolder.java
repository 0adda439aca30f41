// REPLACEMENT of the toolkit's WSDLHolder: own code, written from its callers.
package com.caldevan.wsdl;

import com.caldevan.QName;
import com.caldevan.wsdl.soap.SOAPAddress;
import com.caldevan.wsdl.soap.SOAPBinding;
import com.caldevan.wsdl.soap.SOAPOperation;
import com.caldevan.xml.schema.Element;
import com.caldevan.xml.schema.types.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.xml.parsers.DocumentBuilderFactory;

/** A WSDL 1.1 document read from its location: schema types, messages, port types, bindings and ports. */
public class WSDLHolder
{
	private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	private String targetNamespace;
	private Map<String, org.w3c.dom.Element> types = new HashMap<>();
	private Map<String, Element> elements = new HashMap<>();
	private List<PortType> portTypes = new ArrayList<>();
	private List<Binding> bindings = new ArrayList<>();
	private List<Port> ports = new ArrayList<>();

	public WSDLHolder(String location) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		org.w3c.dom.Element definitions = factory.newDocumentBuilder().parse(location).getDocumentElement();
		targetNamespace = definitions.getAttribute("targetNamespace");
		for (org.w3c.dom.Element schema : all(definitions, XSD, "schema"))
		{
			String ns = schema.getAttribute("targetNamespace");
			for (org.w3c.dom.Element type : children(schema, XSD, "complexType"))
			{
				types.put("{" + ns + "}" + type.getAttribute("name"), type);
			}
			for (org.w3c.dom.Element element : children(schema, XSD, "element"))
			{
				elements.put("{" + ns + "}" + element.getAttribute("name"),
						new Element(typeReference(element, "type")));
			}
		}
		Map<String, Message> messages = new HashMap<>();
		for (org.w3c.dom.Element message : children(definitions, WSDL, "message"))
		{
			List<Part> parts = new ArrayList<>();
			for (org.w3c.dom.Element part : children(message, WSDL, "part"))
			{
				boolean isType = part.hasAttribute("type");
				parts.add(new Part(part.getAttribute("name"), typeReference(part, isType ? "type" : "element"),
						isType ? Part.TYPE : Part.ELEMENT));
			}
			messages.put(message.getAttribute("name"), new Message(parts.toArray(new Part[0])));
		}
		for (org.w3c.dom.Element portType : children(definitions, WSDL, "portType"))
		{
			List<Operation> operations = new ArrayList<>();
			for (org.w3c.dom.Element operation : children(portType, WSDL, "operation"))
			{
				org.w3c.dom.Element input = first(operation, WSDL, "input");
				org.w3c.dom.Element output = first(operation, WSDL, "output");
				operations.add(new Operation(operation.getAttribute("name"), name(input),
						input == null ? null : messages.get(typeReference(input, "message").getName()),
						output == null ? null : messages.get(typeReference(output, "message").getName())));
			}
			portTypes.add(new PortType(new QName(targetNamespace, portType.getAttribute("name")), operations));
		}
		for (org.w3c.dom.Element binding : children(definitions, WSDL, "binding"))
		{
			QName type = qName(binding, "type");
			PortType portType = getPortType(type);
			List<BindingOperation> operations = new ArrayList<>();
			for (org.w3c.dom.Element operation : children(binding, WSDL, "operation"))
			{
				// the port type operation of the same name and input name
				String inputName = name(first(operation, WSDL, "input"));
				for (Operation candidate : portType == null ? new Operation[0] : portType.getOperationArray(operation.getAttribute("name")))
				{
					if (Objects.equals(inputName, candidate.getInputName()))
					{
						org.w3c.dom.Element soapOperation = first(operation, SOAP, "operation");
						operations.add(new BindingOperation(candidate, soapOperation == null ? null
								: new SOAPOperation(soapOperation.getAttribute("soapAction"))));
						break;
					}
				}
			}
			org.w3c.dom.Element soapBinding = first(binding, SOAP, "binding");
			bindings.add(new Binding(binding.getAttribute("name"), type, soapBinding == null ? null
					: new SOAPBinding(soapBinding.getAttribute("transport")), operations));
		}
		for (org.w3c.dom.Element service : children(definitions, WSDL, "service"))
		{
			for (org.w3c.dom.Element port : children(service, WSDL, "port"))
			{
				org.w3c.dom.Element address = first(port, SOAP, "address");
				ports.add(new Port(qName(port, "binding"),
						address == null ? null : new SOAPAddress(address.getAttribute("location"))));
			}
		}
	}

	/** The complex types of the schemas, keyed "{namespace}name". */
	public Map<String, org.w3c.dom.Element> getAllType()
	{
		return types;
	}

	public Element getElement(String namespace, String name)
	{
		return elements.get("{" + namespace + "}" + name);
	}

	public PortType getPortType(QName name)
	{
		return portTypes.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	public Binding getBinding(PortType portType)
	{
		return bindings.stream().filter(b -> portType.getName().equals(b.getType())).findFirst().orElse(null);
	}

	public Port getPort(Binding binding)
	{
		QName name = new QName(targetNamespace, binding.getBindingName());
		return ports.stream().filter(p -> name.equals(p.getBinding())).findFirst().orElse(null);
	}

	/** The type named by a "prefix:name" attribute, its prefix resolved where it stands. */
	public static TypeReference typeReference(org.w3c.dom.Element element, String attribute)
	{
		QName name = qName(element, attribute);
		return new TypeReference(name.getNamespaceURI(), name.getLocalPart());
	}

	private static QName qName(org.w3c.dom.Element element, String attribute)
	{
		String value = element.getAttribute(attribute);
		int colon = value.indexOf(':');
		return new QName(element.lookupNamespaceURI(colon < 0 ? null : value.substring(0, colon)), value.substring(colon + 1));
	}

	private static String name(org.w3c.dom.Element element)
	{
		return element == null || !element.hasAttribute("name") ? null : element.getAttribute("name");
	}

	private static List<org.w3c.dom.Element> all(org.w3c.dom.Element parent, String ns, String localName)
	{
		List<org.w3c.dom.Element> found = new ArrayList<>();
		org.w3c.dom.NodeList nodes = parent.getElementsByTagNameNS(ns, localName);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			found.add((org.w3c.dom.Element) nodes.item(i));
		}
		return found;
	}

	private static List<org.w3c.dom.Element> children(org.w3c.dom.Element parent, String ns, String localName)
	{
		List<org.w3c.dom.Element> found = new ArrayList<>();
		for (org.w3c.dom.Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof org.w3c.dom.Element && ns.equals(child.getNamespaceURI()) && localName.equals(child.getLocalName()))
			{
				found.add((org.w3c.dom.Element) child);
			}
		}
		return found;
	}

	private static org.w3c.dom.Element first(org.w3c.dom.Element parent, String ns, String localName)
	{
		List<org.w3c.dom.Element> found = children(parent, ns, localName);
		return found.isEmpty() ? null : found.get(0);
	}
}
