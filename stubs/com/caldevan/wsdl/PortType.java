// REPLACEMENT of the toolkit's PortType: own code, written from its callers.
package com.caldevan.wsdl;

import com.caldevan.QName;

import java.util.List;

public class PortType
{
	private QName name;
	private List<Operation> operations;

	public PortType(QName name, List<Operation> operations)
	{
		this.name = name;
		this.operations = operations;
	}

	public QName getName() { return name; }

	public int getOperationCount(String operationName)
	{
		return getOperationArray(operationName).length;
	}

	/** Every operation of that name, in WSDL order. */
	public Operation[] getOperationArray(String operationName)
	{
		return operations.stream().filter(o -> o.getName().equals(operationName)).toArray(Operation[]::new);
	}
}
