// REPLACEMENT of the toolkit's Envelope: own code, written from its callers.
package com.caldevan.soap;

import java.util.Vector;

/** The parameters of a SOAP message, or the fault it carries. */
public class Envelope
{
	protected Vector parameters = new Vector();
	protected Fault fault;

	public void setParameter(Object parameter)
	{
		parameters.add(parameter);
	}

	public Object getParameter(int index)
	{
		return index < parameters.size() ? parameters.get(index) : null;
	}

	public boolean isFaultGenerated()
	{
		return fault != null;
	}

	public Fault getFault()
	{
		return fault;
	}
}
