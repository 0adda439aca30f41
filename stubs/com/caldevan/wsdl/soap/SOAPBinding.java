// REPLACEMENT of the toolkit's SOAPBinding: own code, written from its callers.
package com.caldevan.wsdl.soap;

/** soap:binding of a binding. */
public class SOAPBinding
{
	private String transport;

	public SOAPBinding(String transport)
	{
		this.transport = transport;
	}

	public String getTransport() { return transport; }
}
