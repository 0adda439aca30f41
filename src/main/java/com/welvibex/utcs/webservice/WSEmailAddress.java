package com.welvibex.utcs.webservice;

import java.io.Serializable;

/**
 * Represents an email address that can be associated with a description
 * such as a senders name.
 */
public class WSEmailAddress implements Serializable
{
	/** The e-mail address itself. */
	public String address = "";
	
	/** For instance the sender's name. */
	public String description = "";
}
