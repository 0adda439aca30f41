/*
 * DEVICE STAND-IN: not part of the product. Describes one web service of the stand-in's application
 * mode from its Java interface by reflection and writes its WSDL (WSDL 1.1, rpc/literal, namespace
 * utcs, parts p0, p1, ..., soapAction utcs/<Service>/<input message name>).
 */
package standin;

import com.caldevan.soap.encoding.ComplexTypeSerializer;
import com.welvibex.utcs.webservice.values.WSResourceValue;
import com.welvibex.utcs.webservice.values.WSResourceValueVisitor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class WsdlWriter
{
    private static final String PACKAGE = "com.welvibex.utcs.webservice";
    private static final Map<Class<?>, String> SIMPLE = Map.of(int.class, "int", long.class, "long",
            short.class, "short", byte.class, "byte", boolean.class, "boolean", Double.class, "double",
            String.class, "string", java.util.Date.class, "dateTime",
            com.caldevan.soap.encoding.Base64.class, "base64Binary");

    final Class<?> service;
    final String name;
    /** Operations in a fixed order, each with its message base name (overloads get 2, 3, ...). */
    final Map<Method, String> operations = new LinkedHashMap<>();
    /** The beans the service touches, and the component types of the arrays it touches. */
    final Set<Class<?>> beans = new LinkedHashSet<>();
    private final Set<Class<?>> arrays = new LinkedHashSet<>();

    WsdlWriter(Class<?> service)
    {
        this.service = service;
        name = service.getSimpleName();
        List<Method> methods = new ArrayList<>(List.of(service.getMethods()));
        methods.removeIf(m -> Modifier.isStatic(m.getModifiers()));
        methods.sort(Comparator.comparing(Method::getName).thenComparing(Method::toString));
        Map<String, Integer> seen = new LinkedHashMap<>();
        for (Method m : methods)
        {
            int n = seen.merge(m.getName(), 1, Integer::sum);
            operations.put(m, m.getName() + (n > 1 ? n : ""));
            for (Class<?> p : m.getParameterTypes())
            {
                collect(p);
            }
            collect(m.getReturnType());
        }
    }

    String soapAction(Method m)
    {
        return "utcs/" + name + "/" + operations.get(m) + "Request";
    }

    static String namespace(Class<?> c)
    {
        return "utcs" + c.getPackage().getName().substring(PACKAGE.length());
    }

    private void collect(Class<?> t)
    {
        if (t.isArray())
        {
            arrays.add(t.getComponentType());
            collect(t.getComponentType());
        }
        else if (!t.isPrimitive() && !SIMPLE.containsKey(t) && beans.add(t))
        {
            if (WSResourceValue.class.isAssignableFrom(t))
            {
                collect(WSResourceValue.class);
                for (Method v : WSResourceValueVisitor.class.getMethods())
                {
                    collect(v.getParameterTypes()[0]);
                }
            }
            for (Class<?> p : properties(t).values())
            {
                collect(p);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Class<?>> properties(Class<?> bean)
    {
        return (Map<String, Class<?>>) (Map<String, ?>) ComplexTypeSerializer.getProperties(bean);
    }

    private static String prefix(String ns)
    {
        return ns.equals("utcs") ? "tns" : "vals";
    }

    private static String type(Class<?> t)
    {
        if (t.isArray())
        {
            Class<?> c = t.getComponentType();
            String simple = SIMPLE.get(c);
            return simple != null ? "tns:ArrayOf" + Character.toUpperCase(simple.charAt(0)) + simple.substring(1)
                    : prefix(namespace(c)) + ":ArrayOf" + c.getSimpleName();
        }
        String simple = SIMPLE.get(t);
        return simple != null ? "xsd:" + simple : prefix(namespace(t)) + ":" + t.getSimpleName();
    }

    private static void element(StringBuilder w, String name, Class<?> t)
    {
        w.append("<xsd:element name=\"").append(name).append("\" type=\"").append(type(t))
                .append(t.isPrimitive() ? "\"/>\n" : "\" nillable=\"true\"/>\n");
    }

    String write(String location)
    {
        StringBuilder w = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        w.append("<definitions name=\"").append(name).append("\" targetNamespace=\"utcs\"")
                .append(" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"utcs\" xmlns:vals=\"utcs.values\">\n<types>\n");
        for (String ns : new String[] {"utcs", "utcs.values"})
        {
            w.append("<xsd:schema targetNamespace=\"").append(ns).append("\">\n");
            for (Class<?> b : beans)
            {
                if (!namespace(b).equals(ns))
                {
                    continue;
                }
                w.append("<xsd:complexType name=\"").append(b.getSimpleName())
                        .append(Modifier.isAbstract(b.getModifiers()) ? "\" abstract=\"true\">" : "\">");
                boolean extension = beans.contains(b.getSuperclass());
                if (extension)
                {
                    w.append("<xsd:complexContent><xsd:extension base=\"").append(type(b.getSuperclass())).append("\">");
                }
                w.append("<xsd:sequence>\n");
                properties(b).forEach((property, type) -> element(w, property, type));
                w.append(extension ? "</xsd:sequence></xsd:extension></xsd:complexContent>" : "</xsd:sequence>")
                        .append("</xsd:complexType>\n");
            }
            for (Class<?> c : arrays)
            {
                String array = type(java.lang.reflect.Array.newInstance(c, 0).getClass());
                if (prefix(ns).equals(array.substring(0, array.indexOf(':'))))
                {
                    w.append("<xsd:complexType name=\"").append(array.substring(array.indexOf(':') + 1))
                            .append("\"><xsd:sequence>\n<xsd:element name=\"item\" type=\"").append(type(c))
                            .append("\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n</xsd:sequence></xsd:complexType>\n");
                }
            }
            w.append("</xsd:schema>\n");
        }
        w.append("</types>\n");
        for (Map.Entry<Method, String> op : operations.entrySet())
        {
            Class<?>[] params = op.getKey().getParameterTypes();
            w.append("<message name=\"").append(op.getValue()).append("Request\">\n");
            for (int i = 0; i < params.length; i++)
            {
                w.append("<part name=\"p").append(i).append("\" type=\"").append(type(params[i])).append("\"/>\n");
            }
            w.append("</message>\n<message name=\"").append(op.getValue()).append("Response\">\n");
            if (op.getKey().getReturnType() != void.class)
            {
                w.append("<part name=\"return\" type=\"").append(type(op.getKey().getReturnType())).append("\"/>\n");
            }
            w.append("</message>\n");
        }
        w.append("<portType name=\"").append(name).append("\">\n");
        for (Map.Entry<Method, String> op : operations.entrySet())
        {
            String m = op.getValue();
            w.append("<operation name=\"").append(op.getKey().getName()).append("\">")
                    .append("<input name=\"").append(m).append("Request\" message=\"tns:").append(m).append("Request\"/>")
                    .append("<output name=\"").append(m).append("Response\" message=\"tns:").append(m).append("Response\"/>")
                    .append("</operation>\n");
        }
        w.append("</portType>\n<binding name=\"").append(name).append("Binding\" type=\"tns:").append(name).append("\">\n")
                .append("<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
        for (Map.Entry<Method, String> op : operations.entrySet())
        {
            String m = op.getValue();
            String body = "<soap:body use=\"literal\" namespace=\"utcs\"/>";
            w.append("<operation name=\"").append(op.getKey().getName()).append("\">")
                    .append("<soap:operation soapAction=\"").append(soapAction(op.getKey())).append("\"/>")
                    .append("<input name=\"").append(m).append("Request\">").append(body).append("</input>")
                    .append("<output name=\"").append(m).append("Response\">").append(body).append("</output>")
                    .append("</operation>\n");
        }
        return w.append("</binding>\n<service name=\"").append(name).append("\"><port name=\"").append(name)
                .append("Port\" binding=\"tns:").append(name).append("Binding\"><soap:address location=\"")
                .append(location).append("\"/></port></service>\n</definitions>\n").toString();
    }
}
