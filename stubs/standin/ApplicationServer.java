/*
 * DEVICE STAND-IN: not part of the product. The application mode of the device stand-in: serves the
 * controller's SOAP web services over HTTP (GET /wsdl/<file>.wsdl, POST /ws/<Service>, SOAP 1.1 with
 * the operation chosen by SOAPAction), answering from a plain state: what a call sets, a later call gets.
 */
package standin;

import com.caldevan.soap.encoding.ComplexTypeDeserializer;
import com.caldevan.soap.encoding.ComplexTypeSerializer;
import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvibex.utcs.webservice.*;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApplicationServer
{
    private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
    private static final Class<?>[] SERVICES = {AirlinkManagementService.class, AuthenticationService.class,
            ConfigurationService.class, ControllerService.class, MessageControlLogService.class, ModuleService.class,
            NotificationManagerService.class, OpenAPIService.class, ProductionTestService.class,
            ResourceInteractionService.class, SMSModemService.class, TimeManagerService.class, UserManagerService.class};

    private final File root;
    private final int httpPort;
    private final String user;
    private final String password;
    private final Runnable onReboot;
    private final Map<String, WsdlWriter> services = new HashMap<>();
    private final TypeMappingRegistry registry = new TypeMappingRegistry();
    /** The device state: property name (plural s dropped) or "name/resource id" to the value last set. */
    private final Map<String, Object> state = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean stopped;

    public ApplicationServer(File root, int httpPort, String user, String password, Runnable onReboot)
    {
        this.root = root;
        this.httpPort = httpPort;
        this.user = user;
        this.password = password;
        this.onReboot = onReboot;
        registry.mapPackage("utcs", "com.welvibex.utcs.webservice");
        registry.mapPackage("utcs.values", "com.welvibex.utcs.webservice.values");
        for (Class<?> s : SERVICES)
        {
            WsdlWriter w = new WsdlWriter(s);
            services.put(w.name, w);
            for (Class<?> b : w.beans)
            {
                registry.mapTypes(WsdlWriter.namespace(b), b.getSimpleName(), b, ComplexTypeSerializer.class,
                        ComplexTypeDeserializer.class);
            }
        }
    }

    public void start() throws IOException
    {
        Properties p = new Properties();
        for (String name : new String[] {"product.properties", "application.properties"})
        {
            try (InputStream in = new FileInputStream(new File(root, name)))
            {
                p.load(in);
            }
        }
        WSSystemInfo info = new WSSystemInfo();
        info.serialNumber = p.getProperty("product.serialnumber");
        info.version = p.getProperty("application.version.major") + "." + p.getProperty("application.version.minor")
                + "." + p.getProperty("application.version.build");
        info.brand = p.getProperty("product.brand");
        info.hwRevision = p.getProperty("product.hwrevision");
        state.put(key("SystemInfo"), info);
        WSProductInformation product = new WSProductInformation();
        product.setProductType(Integer.parseInt(p.getProperty("product.type", "0")));
        product.setProductBrand(info.brand);
        product.setProductSerialNumber(info.serialNumber);
        product.setProductHWRevision(Integer.parseInt(p.getProperty("product.hwrevision", "0")));
        state.put(key("ProductInformation"), product);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop()
    {
        stopped = true;
        if (server != null)
        {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try (exchange)
        {
            String path = exchange.getRequestURI().getPath();
            WsdlWriter service = null;
            for (WsdlWriter w : services.values())
            {
                if (path.equals("/ws/" + w.name) || path.equals("/wsdl/" + w.name.replaceFirst("Service$", "").toLowerCase() + ".wsdl"))
                {
                    service = w;
                }
            }
            if (service == null)
            {
                exchange.sendResponseHeaders(404, -1);
            }
            else if (path.startsWith("/wsdl/"))
            {
                send(exchange, 200, service.write("http://127.0.0.1:" + server.getAddress().getPort() + "/ws/" + service.name)
                        .getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                Document response = envelope();
                int status = 200;
                try
                {
                    call(service, exchange, response);
                }
                catch (Exception e)
                {
                    status = 500;
                    response = envelope();
                    Element fault = (Element) response.getDocumentElement().getFirstChild()
                            .appendChild(response.createElementNS(SOAPENV, "soapenv:Fault"));
                    fault.appendChild(response.createElement("faultcode")).setTextContent("soapenv:Server");
                    fault.appendChild(response.createElement("faultstring"))
                            .setTextContent(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(out));
                send(exchange, status, out.toByteArray());
            }
        }
        catch (javax.xml.transform.TransformerException e)
        {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }

    private static Document envelope() throws IOException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element env = (Element) doc.appendChild(doc.createElementNS(SOAPENV, "soapenv:Envelope"));
            env.setAttributeNS(XMLNS, "xmlns:soapenv", SOAPENV);
            env.setAttributeNS(XMLNS, "xmlns:xsi", ComplexTypeSerializer.XSI);
            env.appendChild(doc.createElementNS(SOAPENV, "soapenv:Body"));
            return doc;
        }
        catch (javax.xml.parsers.ParserConfigurationException e)
        {
            throw new IOException(e);
        }
    }

    /** Decodes the request, lets the state answer it and writes the answer into response. */
    private void call(WsdlWriter service, HttpExchange exchange, Document response) throws Exception
    {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        Method method = null;
        for (Method m : service.operations.keySet())
        {
            if (service.soapAction(m).equals(action))
            {
                method = m;
            }
        }
        if (method == null)
        {
            throw new IllegalArgumentException("Unknown SOAPAction " + action);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        Element body = null;
        for (Element e : ComplexTypeDeserializer.getChildElements(builder.parse(exchange.getRequestBody()).getDocumentElement()))
        {
            body = e.getLocalName().equals("Body") ? e : body;
        }
        if (body == null || ComplexTypeDeserializer.getChildElements(body).isEmpty())
        {
            throw new IllegalArgumentException("No operation in the SOAP body");
        }
        List<Element> parts = ComplexTypeDeserializer.getChildElements(ComplexTypeDeserializer.getChildElements(body).get(0));
        Class<?>[] types = method.getParameterTypes();
        if (parts.size() != types.length)
        {
            throw new IllegalArgumentException(method.getName() + " takes " + types.length + " parts, not " + parts.size());
        }
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++)
        {
            args[i] = ComplexTypeDeserializer.deserialize(parts.get(i), types[i], registry);
        }
        Object result;
        synchronized (state)
        {
            result = answer(method, args);
        }
        Element element = response.createElementNS("utcs", "ns:" + method.getName() + "Response");
        element.setAttributeNS(XMLNS, "xmlns:ns", "utcs");
        response.getDocumentElement().getFirstChild().appendChild(element);
        if (method.getReturnType() != void.class)
        {
            ComplexTypeSerializer.serialize(element, "return", result, method.getReturnType(), registry);
        }
    }

    /** State key of a property name: the plural s of each word dropped, so getUsers reads what addUser adds. */
    private static String key(String property)
    {
        return property.replaceAll("s(?=[A-Z]|$)", "");
    }

    private Object answer(Method method, Object[] args) throws IOException
    {
        String name = method.getName();
        Class<?>[] types = method.getParameterTypes();
        Class<?> returns = method.getReturnType();
        switch (name)
        {
            case "authenticate":
                WSAuthenticationData data = (WSAuthenticationData) args[0];
                if (data == null || !user.equals(data.getUsername()) || !password.equals(data.getPassword()))
                {
                    return WSLoginResult.factoriseLoginFailedDueToInvalidAccount();
                }
                WSUser account = new WSUser();
                account.username = user;
                account.group = WSUserGroupHelper.ADMINISTRATORS;
                return WSLoginResult.factoriseLoginSuccessResult(account);
            case "delayedReboot":
                int delay = (Integer) args[0];
                // No device restarts here. After sleeping delay milliseconds, the thread only runs
                // onReboot, which DeviceStandIn uses to switch to fwl mode. If stop() ran before
                // then, the stopped flag makes it do nothing.
                Thread reboot = new Thread(() -> {
                    try
                    {
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    if (!stopped)
                    {
                        onReboot.run();
                    }
                }, "stand-in reboot");
                reboot.start();
                return null;
            case "setResourceValue":
            case "setResourceValues":
                for (Object e : args[0] instanceof Object[] ? (Object[]) args[0] : args)
                {
                    WSResourceValueEnvelope envelope = (WSResourceValueEnvelope) e;
                    state.put((envelope.getIsValueRuntime() ? "RuntimeValue/" : "InitialValue/") + envelope.getResourceID(),
                            envelope);
                }
                return true;
            case "addUser":
            case "updateUser":
            case "removeUser":
                List<Object> users = list(key("Users"));
                String username = name.equals("removeUser") ? (String) args[0] : ((WSUser) args[0]).username;
                int i = users.size() - 1;
                while (i >= 0 && !((WSUser) users.get(i)).username.equals(username))
                {
                    i--;
                }
                if ((i >= 0) == name.equals("addUser"))
                {
                    throw new IllegalArgumentException((i >= 0 ? "User exists: " : "No such user: ") + username);
                }
                if (i >= 0)
                {
                    users.remove(i);
                }
                if (!name.equals("removeUser"))
                {
                    users.add(i >= 0 ? i : users.size(), args[0]);
                }
                return null;
            case "testSendMessage":
                // Connects to the mail host, at the given port or at the port of the SMTP settings.
                int port = types.length == 5 ? (Integer) args[2] : ((WSSMTPSettings) value(key("SMTPSettings"), WSSMTPSettings.class)).hostport;
                WSNotificationMessageSendResult result = new WSNotificationMessageSendResult();
                // Only a TCP connect with a 2000 ms timeout is tried, and the socket is closed at
                // once. No SMTP exchange takes place and nothing is sent. The message is only
                // added to the stored list, with delivered set from the connect result.
                try (Socket socket = new Socket())
                {
                    socket.connect(new InetSocketAddress((String) args[1], port), 2000);
                    result.attemptSucceeded = true;
                }
                catch (ConnectException e)
                {
                    result.attempFailedDueToConnectionRefused = true;
                }
                catch (SocketTimeoutException e)
                {
                    result.attemptFailedDueToConnectTimeout = true;
                }
                catch (IOException e)
                {
                    result.attemptFailedDueToNetworkProblems = true;
                }
                if (args[0] != null)
                {
                    ((WSNotificationMessage) args[0]).delivered = result.attemptSucceeded;
                    list(key("Messages")).add(args[0]);
                }
                return result;
        }
        String verb = name.replaceAll("[A-Z].*", "");
        String property = key(name.substring(verb.length()));
        switch (verb)
        {
            case "get":
            case "is":
                if (types.length > 0 && types[0] == int[].class && returns.isArray())
                {
                    int[] ids = (int[]) args[0];
                    Object array = Array.newInstance(returns.getComponentType(), ids.length);
                    for (int n = 0; n < ids.length; n++)
                    {
                        Array.set(array, n, value(property + "/" + ids[n], returns.getComponentType()));
                    }
                    return array;
                }
                return value(types.length > 0 && types[0] == int.class ? property + "/" + args[0] : property, returns);
            case "set":
            case "store":
                if (types.length == 2 && types[0] == int.class)
                {
                    state.put(property + "/" + args[0], args[1]);
                }
                else if (types.length == 2 && types[0] == int[].class)
                {
                    int[] ids = (int[]) args[0];
                    for (int n = 0; n < ids.length; n++)
                    {
                        state.put(property + "/" + ids[n], Array.get(args[1], n));
                    }
                }
                else
                {
                    state.put(property, types.length == 1 ? args[0] : new ArrayList<>(Arrays.asList(args)));
                }
                break;
            case "clear":
            case "empty":
            case "reset":
                state.keySet().removeIf(k -> k.equals(property) || k.startsWith(property + "/"));
                break;
        }
        // Any other call is an action the device carries out: it succeeds, or answers a default.
        return returns == void.class ? null : returns == boolean.class ? Boolean.TRUE : value("", returns);
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key)
    {
        return (List<Object>) state.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** The value set under key as type, or the type's default (false, 0, an empty array, a new bean). */
    private Object value(String key, Class<?> type)
    {
        Object value = state.get(key);
        if (value instanceof List && type.isArray())
        {
            List<?> list = (List<?>) value;
            value = Array.newInstance(type.getComponentType(), list.size());
            for (int n = 0; n < list.size(); n++)
            {
                Array.set(value, n, list.get(n));
            }
        }
        if (value != null && !MethodType.methodType(type).wrap().returnType().isInstance(value))
        {
            throw new IllegalStateException("No " + type.getSimpleName() + " value for " + key);
        }
        if (value != null || type == String.class)
        {
            return value;
        }
        if (type.isPrimitive() || type.isArray())
        {
            return type.isArray() ? Array.newInstance(type.getComponentType(), 0) : Array.get(Array.newInstance(type, 1), 0);
        }
        try
        {
            return type.getConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }
}
