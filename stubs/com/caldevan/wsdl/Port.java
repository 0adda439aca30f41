// REPLACEMENT of the toolkit's Port: own code, written from its callers.
package com.caldevan.wsdl;

import com.caldevan.QName;

public class Port
{
	private QName binding;
	private Object endPoint;

	public Port(QName binding, Object endPoint)
	{
		this.binding = binding;
		this.endPoint = endPoint;
	}

	public QName getBinding() { return binding; }
	/** The SOAPAddress, or null. */
	public Object getEndPoint() { return endPoint; }
}
