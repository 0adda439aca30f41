// REPLACEMENT of the toolkit's Transport: own code, written from its callers.
package com.caldevan.soap.transport;

import java.io.IOException;

/** Carries a SOAP request to the endpoint and brings back the answer. */
public interface Transport
{
	void setDisplayPayload(boolean displayPayload);

	void setEndpoint(String endpoint);

	void setSOAPAction(String soapAction);

	/** Sends the request document; returns the answer document (also of a fault). */
	byte[] send(byte[] request) throws IOException;
}
