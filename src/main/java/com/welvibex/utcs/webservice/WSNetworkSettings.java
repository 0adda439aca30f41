package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Presents the external network settings for the computer that runs UTCS.
 */
public final class WSNetworkSettings implements Serializable
{
	public String ipAddress = "";
	public String netmask = "";
	public String gateway = "";
	
	/** Initialized with default value 80. */
	public int httpPort = 80;

	/** Initialized with default value 443. */
	public int httpsPort = 443;

	public WSNetworkSettings()
	{
	}
	
	public WSNetworkSettings(final String ipAddress, final String netmask, final String gateway, final int httpPort, final int httpsPort)
	{
		this.ipAddress = ipAddress;
		this.netmask = netmask;
		this.gateway = gateway;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
	}
}
