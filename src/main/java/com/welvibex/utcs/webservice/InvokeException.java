/*
 * Checked exception whose message is also kept in a public desc field.
 */
package com.welvibex.utcs.webservice;

public class InvokeException extends Exception{
	
	public String desc;
	
	public InvokeException(String desc){
		super(desc);
		this.desc = desc;
	}
}
