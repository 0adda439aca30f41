// REPLACEMENT of the toolkit's Options: own code, written from its callers.
package com.caldevan.tools;

import java.util.Hashtable;

/** Options of the schema converter: which Java package each XML namespace maps to. */
public class Options
{
	private Hashtable packageMappings = new Hashtable();

	public void setPackageMapping(String namespace, String javaPackage)
	{
		packageMappings.put(namespace, javaPackage);
	}

	public String getPackageMapping(String namespace)
	{
		return (String) packageMappings.get(namespace);
	}
}
