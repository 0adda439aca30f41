// REPLACEMENT of the toolkit's SOAPAddress: own code, written from its callers.
package com.caldevan.wsdl.soap;

/** soap:address of a port. */
public class SOAPAddress
{
	private String address;

	public SOAPAddress(String address)
	{
		this.address = address;
	}

	public String getAddress() { return address; }
}
