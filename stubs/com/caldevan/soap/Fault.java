// REPLACEMENT of the toolkit's SOAP fault class: own code, written from its callers.
package com.caldevan.soap;

import java.util.Vector;

public class Fault
{
	private String faultCode;
	private String faultString;
	private Vector detail;

	public Fault(String faultCode, String faultString, Vector detail)
	{
		this.faultCode = faultCode;
		this.faultString = faultString;
		this.detail = detail;
	}

	public String getFaultCode() { return faultCode; }
	public String getFaultString() { return faultString; }
	/** The text of each detail entry. */
	public Vector getDetail() { return detail; }
}
