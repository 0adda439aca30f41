package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Represents one entry in the message control log.
 */
public class WSMessageControlLogEntry implements Serializable
{
	public WSEmailAddress senderAddress;
	
	public int logEntryType;
	
	public WSDate date;
	
	public String triggerString;
	
	/** The action type as a string. */
	public String actionTypeAsString;
	
	/** The authentication type as a string. */
	public String authenticationTypeAsString;
	
	public String controlType;
}
