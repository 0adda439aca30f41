// REPLACEMENT of the toolkit's Binding: own code, written from its callers.
package com.caldevan.wsdl;

import com.caldevan.QName;

import java.util.List;

public class Binding
{
	private String bindingName;
	private QName type;
	private Object bindingExtension;
	private List<BindingOperation> operations;

	public Binding(String bindingName, QName type, Object bindingExtension, List<BindingOperation> operations)
	{
		this.bindingName = bindingName;
		this.type = type;
		this.bindingExtension = bindingExtension;
		this.operations = operations;
	}

	public String getBindingName() { return bindingName; }
	/** The port type it binds. */
	public QName getType() { return type; }
	/** The SOAPBinding, or null. */
	public Object getBindingExtension() { return bindingExtension; }
	public int getBindingOperationCount() { return operations.size(); }
	public BindingOperation getBindingOperation(int index) { return operations.get(index); }
}
