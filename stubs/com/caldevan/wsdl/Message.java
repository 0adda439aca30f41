// REPLACEMENT of the toolkit's WSDL message: own code, written from its callers.
package com.caldevan.wsdl;

public class Message
{
	private Part[] parts;

	public Message(Part[] parts)
	{
		this.parts = parts;
	}

	public int getMessagePartCount() { return parts.length; }
	public Part[] getMessagePart() { return parts; }
}
