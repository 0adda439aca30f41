// REPLACEMENT of the toolkit's SOAPOperation: own code, written from its callers.
package com.caldevan.wsdl.soap;

/** soap:operation of a binding operation. */
public class SOAPOperation
{
	private String soapAction;

	public SOAPOperation(String soapAction)
	{
		this.soapAction = soapAction;
	}

	public String getSoapAction() { return soapAction; }
}
