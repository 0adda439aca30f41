// REPLACEMENT of the toolkit's ClientProxyException: own code, written from its callers.
package com.caldevan.registry;

public class ClientProxyException extends Exception
{
	public ClientProxyException(String message)
	{
		super(message);
	}
}
