/*
 * Serializable bean pairing a resource ID with a dataline number; both are plain ints that start
 * at 0 and are set without checks.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSDatalineResource implements Serializable{
	private int m_resourceID;
	private int m_datalinenum;
	public int getResourceID() {
		return m_resourceID;
	}
	public void setResourceID(int resourceID) {
		this.m_resourceID = resourceID;
	}
	public int getDatalineNumber() {
		return m_datalinenum;
	}
	public void setDatalineNumber(int datalinenum) {
		this.m_datalinenum = datalinenum;
	}
}
