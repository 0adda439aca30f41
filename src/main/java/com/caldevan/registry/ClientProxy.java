/*
 * ClientProxy serves as the InvocationHandler behind a dynamic proxy, turning calls on a mapped
 * Java interface into SOAP requests described by a WSDL. The constructor builds one transport from
 * the ProxyMap's transport class and a schema converter carrying the registry's package mappings.
 * On each call, invoke resolves the port type, the operation (by name and parameter types), the
 * binding and the port. It then fills a LiteralEnvelope with the arguments, points the shared
 * transport at the endpoint and SOAPAction, and sends it through a Call. processResponse turns a
 * fault into an InvokeException or unpacks the first response parameter, and setEndpoint overrides
 * the WSDL address for later calls.
 */
package com.caldevan.registry;

import com.caldevan.QName;
import com.caldevan.soap.Call;
import com.caldevan.soap.InvokeException;
import com.caldevan.soap.LiteralEnvelope;
import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.caldevan.soap.transport.J2SEHTTPTransport;
import com.caldevan.soap.transport.Transport;
import com.caldevan.tools.Options;
import com.caldevan.wsdl.Binding;
import com.caldevan.wsdl.BindingOperation;
import com.caldevan.wsdl.Operation;
import com.caldevan.wsdl.Part;
import com.caldevan.wsdl.Port;
import com.caldevan.wsdl.PortType;
import com.caldevan.wsdl.WSDLHolder;
import com.caldevan.wsdl.soap.SOAPAddress;
import com.caldevan.wsdl.soap.SOAPBinding;
import com.caldevan.wsdl.soap.SOAPOperation;
import com.caldevan.xml.schema.Element;
import com.caldevan.xml.schema.gen.SchemaConverterInstance;
import com.caldevan.xml.schema.types.TypeReference;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A dynamic proxy for client use for implementing Service implementations. You do not need to instantiate this class
 * directly. Consider using a ProxyMap to create your ClientProxy instance.
 * 
 */
public class ClientProxy implements InvocationHandler
{

	/**
	 * When non-null, getEndpoint returns this value instead of reading the soap:address of the
	 * WSDL port.
	 */
	private String m_endpoint;
	private String wsdlLocation;
	private WSDLHolder wsdlHolder;
	private TypeMappingRegistry typeMappingRegistry;
	private Class interfaceClass;
	private SchemaConverterInstance schemaConverter;
	/**
	 * Created once in the constructor and reused by every invoke.
	 */
	private Transport transport = null;
	private boolean useSession = false;
	private boolean displayPayload = false;
	/**
	 * These two values are compared with Part.getPartType() in matchesParameters to tell whether a
	 * part names a schema element or a schema type.
	 */
	private final int PART_TYPE_ELEMENT = 1;
	private final int PART_TYPE_TYPE = 2;

	/**
	 * This is one way of creating a client proxy. Consider using ProxyMap to create proxy clients.
	 * 
	 * @param map
	 *            ProxyMap holding information required for connecting using a proxy
	 * @param wsdlHolder
	 *            WSDLHolder to use for this ClientProxy.
	 * @throws Exception
	 */
	public ClientProxy(ProxyMap map, WSDLHolder wsdlHolder) throws Exception
	{

		this.wsdlLocation = map.getWSDLLocation();
		this.wsdlHolder = wsdlHolder;
		this.typeMappingRegistry = map.getTypeMappingRegistry();
		this.interfaceClass = map.getInterfaceClass();
		this.useSession = map.getUseSession();
		this.displayPayload = map.isDisplayPayload();

		// The transport class is instantiated reflectively, so it needs an accessible no-argument
		// constructor; otherwise the reflection exception propagates out of this constructor.
		Object newObj = map.getTransport().newInstance();

		// J2SEHTTPTransport is checked first so that session use can be switched on for it; for
		// any other transport useSession has no effect here.
		if (newObj instanceof J2SEHTTPTransport)
		{
			J2SEHTTPTransport newTransport = (J2SEHTTPTransport) newObj;

			if (useSession)
			{
				newTransport.useSession(true, null);
			}
			transport = newTransport;
		}
		else if (implementsTransport(map.getTransport()))
		{
			transport = (Transport) newObj;
		}
		else
		{
			throw new ClientProxyException(
					"ERROR_CLIENTPROXY_009:Specified transport does not implement com.caldevan.soap.transport.Transport");
		}

		transport.setDisplayPayload(displayPayload);

		// Each entry of the registry's package table is copied into the converter options, so the
		// Java type names produced later in matchesParameters follow the same package mappings.
		Options schemaConverterOptions = new Options();
		if (typeMappingRegistry.getPackage() != null)
		{
			Hashtable packageTable = typeMappingRegistry.getPackage();
			Enumeration keys = packageTable.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				schemaConverterOptions.setPackageMapping(key, (String) packageTable.get(key));
			}
		}
		this.schemaConverter = new SchemaConverterInstance(wsdlHolder.getAllType(), schemaConverterOptions);
	}

	/**
	 * Resolution runs in a fixed order on every call, port type, then operation, then binding,
	 * then port, and each missing link throws a ClientProxyException with its own error code.
	 */
	public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		QName portTypeQName = typeMappingRegistry.getPortType(interfaceClass);

		if (portTypeQName == null)
		{
			throw new ClientProxyException(
					"ERROR_CLIENTPROXY_001:PortType class (Interface) not mapped to a QName:"
							+ interfaceClass.getName());
		}

		PortType portType = wsdlHolder.getPortType(portTypeQName);

		if (portType == null)
		{
			throw new ClientProxyException(
					"ERROR_CLIENTPROXY_002:Cannot find the PortType in WSDL:" + interfaceClass.getName());
		}

		Operation operation = findOperation(portType, method.getName(), method.getParameterTypes());

		Binding binding = wsdlHolder.getBinding(portType);
		if (binding == null)
		{
			throw new ClientProxyException(
					"ERROR_CLIENTPROXY_005:Cannot determine a Binding for a PortType. " + portType.getName());
		}

		Port port = wsdlHolder.getPort(binding);
		if (port == null)
		{
			throw new ClientProxyException("ERROR_CLIENTPROXY_006:Cannot determine Port for a Binding "
					+ binding.getBindingName());
		}

		LiteralEnvelope requestEnvelope = new LiteralEnvelope(wsdlHolder);
		requestEnvelope.setPortType(portType);
		requestEnvelope.setOperation(operation);
		requestEnvelope.setMessage(operation.getInputMessage());

		// A proxied method with no parameters passes null args; otherwise each argument is added
		// as a parameter in declared order.
		if (args != null && args.length >= 0)
		{
			for (int i = 0; i < args.length; i++)
			{
				requestEnvelope.setParameter(args[i]);
			}
		}

		Call call = new Call(requestEnvelope);
		call.setMappingRegistry(typeMappingRegistry);

		// The shared transport is re-targeted on every call, because each operation may carry its
		// own SOAPAction; invoke is synchronized, so concurrent calls do not overwrite each other's
		// target.
		transport.setEndpoint(getEndpoint(port, binding));
		transport.setSOAPAction(getSoapAction(binding, operation));

		// Sends the envelope through the already targeted transport and returns the parsed
		// response envelope.
		LiteralEnvelope resp = call.invoke(transport);

		return processResponse(method, resp);
	}

	/**
	 * A fault becomes an InvokeException whose message is the fault string followed by each
	 * detail's toString, one per line; otherwise the result is chosen by the method's declared
	 * return type.
	 */
	private Object processResponse(Method method, LiteralEnvelope resp) throws InvokeException
	{

		if (resp.isFaultGenerated())
		{
			StringBuffer buffer = new StringBuffer();

			if (resp.getFault().getFaultString() != null)
			{
				buffer.append(resp.getFault().getFaultString()).append("\n");
			}

			Vector details = resp.getFault().getDetail();
			int detailIndex = 0;
			while (details != null && detailIndex < details.size())
			{
				buffer.append(details.elementAt(detailIndex).toString()).append("\n");
				detailIndex++;
			}

			throw new InvokeException(buffer.toString());
		}

		Class returnType = method.getReturnType();

		// Only void.class has the name "void", so void methods return null whatever the response
		// holds.
		if (returnType.getName().equals("void"))
		{
			return null;
		}
		else if (returnType.getName().equals("com.caldevan.soap.Envelope"))
		{
			// The comparison is on the exact class name, so only methods declared to return
			// com.caldevan.soap.Envelope get the whole response envelope.
			return resp;
		}
		else
		{
			// copy into an array of the primitive component type the method returns
			if (resp.getParameter(0) != null && resp.getParameter(0).getClass().isArray()
					&& method.getReturnType().isArray()
					&& method.getReturnType().getComponentType().isPrimitive())
			{
				// Array.set unwraps each element, so a response holding Integer[] {1, 2} becomes
				// int[] {1, 2}; the cast below requires the response to hold a reference-type
				// array.
				Object o = Array.newInstance(method.getReturnType().getComponentType(),
						Array.getLength(resp.getParameter(0)));
				Object[] src = (Object[]) resp.getParameter(0);

				for (int i = 0; i < src.length; i++)
				{
					Array.set(o, i, src[i]);
				}
				return o;
			}
			else
			{
				// Only the first response parameter is returned; any further parameters are
				// ignored.
				return resp.getParameter(0);
			}
		}
	}

	/**
	 * The override wins; otherwise an address is found only when the binding is a SOAPBinding over
	 * the SOAP HTTP transport URI and the port's endpoint is a SOAPAddress.
	 */
	private String getEndpoint(Port port, Binding binding) throws ClientProxyException
	{
		if (m_endpoint != null)
		{
			return m_endpoint;
		}
		if (binding.getBindingExtension() instanceof SOAPBinding)
		{
			SOAPBinding soapBinding = (SOAPBinding) binding.getBindingExtension();
			if (soapBinding.getTransport().equals("http://schemas.xmlsoap.org/soap/http"))
			{
				if (port.getEndPoint() instanceof SOAPAddress)
				{
					SOAPAddress soapAddress = (SOAPAddress) port.getEndPoint();
					return soapAddress.getAddress();
				}
			}
		}
		throw new ClientProxyException("ERROR_CLIENTPROXY_008:Cannot determine endpoint");
	}

	/**
	 * Several WSDL operations may share the method's name; the first whose input parts match the
	 * parameter types in order is used.
	 */
	private Operation findOperation(PortType portType, String methodName, Class[] parameters)
			throws ClientProxyException
	{

		if (portType.getOperationCount(methodName) == 0)
		{
			throw new ClientProxyException(
					"ERROR_CLIENTPROXY_003:Cannot find operation in portType:"
							+ portType.getName().getLocalPart() + "." + methodName);
		}

		Operation[] operations = portType.getOperationArray(methodName);
		int opIndex = 0;

		while (operations != null && opIndex < operations.length)
		{
			if (matchesParameters(operations[opIndex], parameters))
			{
				return operations[opIndex];
			}
			else
			{
				opIndex++;
			}
		}

		throw new ClientProxyException("ERROR_CLIENTPROXY_004:Cannot determine an operation for the method:"
				+ methodName);
	}

	/**
	 * Parameter counts are compared first; then each part's Java type name, derived from the
	 * schema, is compared with the method parameter's type name.
	 */
	private boolean matchesParameters(Operation operation, Class[] methodParameterTypes)
	{
		int messagePartCount = operation.getInputMessage().getMessagePartCount();

		if (messagePartCount == 0 && (methodParameterTypes == null || methodParameterTypes.length == 0))
		{
			return true;
		}

		if (messagePartCount > 0 && methodParameterTypes == null)
		{
			return false;
		}

		if (messagePartCount == 0 && methodParameterTypes != null && methodParameterTypes.length > 0)
		{
			return false;
		}

		if (messagePartCount == 0 && methodParameterTypes == null)
		{
			return true;
		}

		// Reaching here, methodParameterTypes is non-null, since every null case has already
		// returned.
		if (messagePartCount != methodParameterTypes.length)
		{
			return false;
		}

		Part[] parts = operation.getInputMessage().getMessagePart();
		int i = 0;
		for (i = 0; i < parts.length; i++)
		{
			String wsdlParamType = null;
			Part part = parts[i];
			TypeReference typeref = part.getType();

			if (part.getPartType() == PART_TYPE_TYPE)
			{
				wsdlParamType = schemaConverter.getQualifiedJavaType(typeref);
			}
			else if (part.getPartType() == PART_TYPE_ELEMENT)
			{

				Element element = wsdlHolder.getElement(typeref.getTargetNamespace(), typeref.getName());
				wsdlParamType = schemaConverter.getQualifiedJavaType(element);
			}

			String methodParamType = null;

			// Class.getName gives a descriptor such as "[I" for arrays, so the name is rebuilt as
			// the component name plus "[]", e.g. "int[]".
			if (methodParameterTypes[i].isArray())
			{
				methodParamType = new StringBuffer(methodParameterTypes[i].getComponentType().getName())
						.append("[]").toString();
			}
			else
			{
				methodParamType = methodParameterTypes[i].getName();
			}

			// if the generated parameter is not the same, then
			// check if it is a wrapper class for that particular type
			if (!wsdlParamType.equals(methodParamType))
			{
				if (schemaConverter.getWrapperClassName(wsdlParamType) != null
						&& schemaConverter.getWrapperClassName(wsdlParamType).equals(methodParamType))
				{
					continue;
				}
				else
				{
					break;
				}
			}
		}
		// A break on the first mismatch leaves i below parts.length, so only a loop that checks
		// every part returns true.
		if (i == parts.length)
		{
			return true;
		}
		return false;
	}

	/**
	 * Each directly declared interface is tested with isAssignableFrom, so an interface extending
	 * Transport also counts; recursion stops at the class whose superclass is null.
	 */
	private boolean implementsTransport(Class clazz)
	{

		boolean foundInterface = false;
		Class[] interfaces = clazz.getInterfaces();

		if (interfaces == null)
		{
			foundInterface = false;
		}
		else
		{
			int interfaceIndex = 0;

			while (interfaces != null && interfaceIndex < interfaces.length)
			{
				if (Transport.class.isAssignableFrom(interfaces[interfaceIndex]))
				{
					foundInterface = true;
				}

				interfaceIndex++;
			}
		}
		if (!foundInterface && clazz.getSuperclass() != null)
		{
			foundInterface = implementsTransport(clazz.getSuperclass());
		}
		return foundInterface;
	}

	/**
	 * Returns an empty SOAPAction when the binding operation carries no SOAPOperation extension.
	 */
	private String getSoapAction(Binding binding, Operation operation) throws ClientProxyException
	{

		BindingOperation bindingOperation = this.getBindingOperation(binding, operation);

		if (bindingOperation.getExtension() instanceof SOAPOperation)
		{
			SOAPOperation soapOperation = (SOAPOperation) bindingOperation.getExtension();
			return soapOperation.getSoapAction();
		}
		return "";
	}

	private BindingOperation getBindingOperation(Binding binding, Operation operation) throws ClientProxyException
	{

		for (int i = 0; i < binding.getBindingOperationCount(); i++)
		{
			BindingOperation bindingOperation = binding.getBindingOperation(i);

			// The binding operation is matched to the resolved operation through Operation.equals;
			// if none matches, error 007 is thrown.
			if (bindingOperation.getOperation().equals(operation))
			{
				return bindingOperation;
			}
		}
		throw new ClientProxyException("ERROR_CLIENTPROXY_007:Cannot determine style for a Binding "
				+ binding.getBindingName() + " " + operation.getName());
	}

	/**
	 * Affects every later invoke on this proxy; passing null restores the lookup of the address
	 * from the WSDL port.
	 */
	public void setEndpoint(String endpoint)
	{
		m_endpoint = endpoint;
	}
}
