/*
 * Serializable time-sync settings with public fields for server, DST, sync interval, GMT offset
 * and a UTC date.
 */
package com.welvibex.utcs.webservice;

public class WSTimeManagerSettings implements java.io.Serializable
{
	public String serverName;
    public boolean synchroniseTimeAgainstServer;
    public boolean useDST;
    public int syncIntervalInHours;
    public int gmtOffsetInHours;
    public WSDate timeAndDateInUTC;
}
