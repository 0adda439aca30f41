/*
 * Serializable outcome of a time server connection: a success flag, two failure-cause flags and
 * the server's date as a long.
 */
package com.welvibex.utcs.webservice;

public class WSTimeServerConnectionResult implements java.io.Serializable
{
	public boolean connectionWasSuccessful;
    public boolean connectionFailedDueToUnknownHost;
    public boolean connectionFailedDueToOtherErrors;
    public long dateFromServer;
}
