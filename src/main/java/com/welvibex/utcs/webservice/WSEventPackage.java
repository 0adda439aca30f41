/*
 * Serializable bundle of resource value events, an execution-running flag and a subscription
 * amount.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSEventPackage implements Serializable
{
	public WSResourceValueEvent[] resourceValueEvents;
	public boolean controllerExecutionRunning;
	public int subscriptionAmount;
}
