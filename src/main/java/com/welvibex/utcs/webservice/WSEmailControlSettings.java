package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Represents the e-mail controls settings.
 */
public class WSEmailControlSettings implements Serializable
{
	/** IP address or host name of the mail server. */
	public String serverIPAddress;
	
	/** For instance 25, 110 or maybe something else. */
	public int serverPortNumber;
	
	/** Used to authenticate the pop3 connection. */
	public String pop3Username;
	
	/** Used to authenticate the pop3 connection. */
	public String pop3Password;
	
	/** The e-mail address of the account. */
	public String emailAddress;
	
	/** Interval between polls of the mail server. */
	public int pollInterval;
	
	/**
	 * When true, mails are deleted from the server once they have been processed.
	 */
	public boolean removeEmailsAfterUsage;
}
