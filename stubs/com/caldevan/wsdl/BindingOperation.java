// REPLACEMENT of the toolkit's BindingOperation: own code, written from its callers.
package com.caldevan.wsdl;

public class BindingOperation
{
	private Operation operation;
	private Object extension;

	public BindingOperation(Operation operation, Object extension)
	{
		this.operation = operation;
		this.extension = extension;
	}

	public Operation getOperation() { return operation; }
	/** The SOAPOperation, or null. */
	public Object getExtension() { return extension; }
}
