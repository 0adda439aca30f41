// REPLACEMENT of the toolkit's Registry: own code, written from its callers.
package com.caldevan.registry;

import com.caldevan.wsdl.WSDLHolder;

import java.lang.reflect.Proxy;
import java.net.URI;

public class Registry
{
	/**
	 * Reads the WSDL (a relative location is resolved against the endpoint) and returns a proxy of
	 * the service interface that calls the endpoint.
	 */
	public static Object bind(ProxyMap map) throws Exception
	{
		String location = map.getWSDLLocation();
		if (map.getEndpoint() != null)
		{
			location = new URI(map.getEndpoint()).resolve(location).toString();
		}
		ClientProxy clientProxy = new ClientProxy(map, new WSDLHolder(location));
		clientProxy.setEndpoint(map.getEndpoint());
		Class iface = map.getInterfaceClass();
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, clientProxy);
	}
}
