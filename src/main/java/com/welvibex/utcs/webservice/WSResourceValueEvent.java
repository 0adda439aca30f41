/*
 * Serializable pair of a resource ID and a WSResourceValue, exposed as public fields.
 */
package com.welvibex.utcs.webservice;

import com.welvibex.utcs.webservice.values.WSResourceValue;

public class WSResourceValueEvent implements java.io.Serializable
{
	public int m_resourceID;
	public WSResourceValue m_value;
}
