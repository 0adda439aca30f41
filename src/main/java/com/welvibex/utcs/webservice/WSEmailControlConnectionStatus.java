package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Represents the most recent connection (POP3 connection, which is used to receive mail
 * from an external SMTP server) status.
 * 
 * The status of the connection from the e-mail control is expressed with the help of
 * the four flags below. By default all flags is false. The lastConnectionAttemptSucceeded
 * flag indicates if the last connection attempt that was made from the client succeeded or not.
 * Based upon whether the lastConnectionAttemptSucceeded flag is true or false one or more of 
 * the other flags will be set accordingly.  
 */
public class WSEmailControlConnectionStatus implements Serializable
{
	/**
	 * When true, the failure flags below are not meant to describe this attempt.
	 */
	public boolean lastConnectionAttemptSucceeded;
	
	/**
	 * Failure causes; several may be set for a single failed attempt.
	 */
	public boolean attemptFailedDueToAuthentication;
	public boolean attemptFailedDueToNetworkProblems;
	public boolean attemptFailedDueToInvalidSettings;
}
