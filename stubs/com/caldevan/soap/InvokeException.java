// REPLACEMENT of the toolkit's InvokeException: own code, written from its callers.
package com.caldevan.soap;

/** A call answered with a SOAP fault; the message holds the fault string and details. */
public class InvokeException extends Exception
{
	public InvokeException(String message)
	{
		super(message);
	}
}
