/*
 * Public boolean flags that all start false; attemptSucceeded reports success, and each of the
 * other seven names one failure cause, such as authentication, a timeout or a refused connection.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Result of an attempt to send a notification message.
 */
public class WSNotificationMessageSendResult implements Serializable
{
	public boolean attemptSucceeded;
	public boolean attemptFailedDueToAuthentication;
	public boolean attemptFailedDueToNetworkProblems;
	public boolean attemptFailedDueToInvalidSettings;
	public boolean attemptFailedDueToInternalErrors;
	public boolean attemptFailedDueToConnectTimeout;
	public boolean attempFailedDueToConnectionRefused;
	public boolean attempFailedDueToIOTimeout;
}
