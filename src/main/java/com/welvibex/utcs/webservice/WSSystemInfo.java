/*
 * Final serializable bag of system details with public fields. Versions and identifiers are
 * strings, uptime is a long, and three timestamps are java.util.Date values.
 */
package com.welvibex.utcs.webservice;

public final class WSSystemInfo implements java.io.Serializable
{
	public String serialNumber;

    public String version;

    public String datalineVersion;

    public String rfModuleSoftwareVersion;

    public String rfModuleSerialNumber;

	public String brand;

	public String hwRevision;

	public long uptime;

	public java.util.Date realtimeclock;

	public java.util.Date productionDate;

	public java.util.Date swDate;
	
	public boolean applicationIsWithoutViewer;

}
