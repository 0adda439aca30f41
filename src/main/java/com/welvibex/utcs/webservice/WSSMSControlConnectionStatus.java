/*
 * Serializable result of a connection attempt: a success flag plus three failure-cause flags, all
 * public and false by default.
 */
package com.welvibex.utcs.webservice;

public class WSSMSControlConnectionStatus implements java.io.Serializable
{
    public boolean lastConnectionAttemptSucceeded;
    public boolean attemptFailedDueToAuthentication;
    public boolean attemptFailedDueToNetworkProblems;
    public boolean attemptFailedDueToInvalidSettings;
}
