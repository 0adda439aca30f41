// REPLACEMENT of the toolkit's Call: own code, written from its callers.
package com.caldevan.soap;

import com.caldevan.soap.encoding.TypeMappingRegistry;
import com.caldevan.soap.transport.Transport;

/** One request/answer exchange of a LiteralEnvelope over a Transport. */
public class Call
{
	private LiteralEnvelope request;
	private TypeMappingRegistry registry;

	public Call(LiteralEnvelope request)
	{
		this.request = request;
	}

	public void setMappingRegistry(TypeMappingRegistry registry)
	{
		this.registry = registry;
	}

	/** Sends the request; returns the answer, which holds either the output parameters or a fault. */
	public LiteralEnvelope invoke(Transport transport) throws Exception
	{
		byte[] answer = transport.send(request.write(registry));
		LiteralEnvelope response = new LiteralEnvelope(request.getWSDLHolder());
		response.setPortType(request.getPortType());
		response.setOperation(request.getOperation());
		response.setMessage(request.getOperation().getOutputMessage());
		response.read(answer, registry);
		return response;
	}
}
