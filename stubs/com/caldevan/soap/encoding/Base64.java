// REPLACEMENT of the toolkit's Base64: own code, written from its callers.
package com.caldevan.soap.encoding;

/** Binary data, sent as xsd:base64Binary. */
public class Base64 implements java.io.Serializable
{
	private byte[] bytes;

	public Base64(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}
}
