// REPLACEMENT of the toolkit's Operation: own code, written from its callers.
package com.caldevan.wsdl;

/** A port type operation; equal only to itself, so overloads of one name stay apart. */
public class Operation
{
	private String name;
	private String inputName;
	private Message inputMessage;
	private Message outputMessage;

	public Operation(String name, String inputName, Message inputMessage, Message outputMessage)
	{
		this.name = name;
		this.inputName = inputName;
		this.inputMessage = inputMessage;
		this.outputMessage = outputMessage;
	}

	public String getName() { return name; }
	public String getInputName() { return inputName; }
	public Message getInputMessage() { return inputMessage; }
	public Message getOutputMessage() { return outputMessage; }
}
