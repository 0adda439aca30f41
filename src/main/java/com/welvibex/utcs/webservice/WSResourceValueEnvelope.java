/*
 * Serializable wrapper that pairs a WSResourceValue with its resource ID, a runtime flag and a
 * type string, all set and read through plain accessors.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.utcs.webservice.values.WSResourceValue;

public class WSResourceValueEnvelope implements java.io.Serializable
{
	private int m_resourceID;
	private boolean m_isValueRuntime;
	private String m_typeString;
	private WSResourceValue m_value;
	
	/**
	 * Starts the type string as an empty string so getTypeString returns non-null until a null is
	 * set. The ID stays 0, the flag false and the value null.
	 */
	public WSResourceValueEnvelope()
	{
		m_typeString = "";
	}
	public int getResourceID() 
	{
		return m_resourceID;
	}

	public void setResourceID(int theResourceID) 
	{
		this.m_resourceID = theResourceID;
	}
	
	public boolean getIsValueRuntime() 
	{
		return m_isValueRuntime;
	}

	public void setIsValueRuntime(boolean theIsValueRuntime) 
	{
		this.m_isValueRuntime = theIsValueRuntime;
	}
	
	public String getTypeString() 
	{
		return m_typeString;
	}
	
	public void setTypeString(String theTypeString) 
	{
		this.m_typeString = theTypeString;
	}
	
	public WSResourceValue getValue() 
	{
		return m_value;
	}
	
	public void setValue(WSResourceValue theValue) 
	{
		this.m_value = theValue;
	}
}
