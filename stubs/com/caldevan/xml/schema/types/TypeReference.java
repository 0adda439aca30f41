// REPLACEMENT of the toolkit's TypeReference: own code, written from its callers.
package com.caldevan.xml.schema.types;

/** A reference to a schema type or global element by namespace and name. */
public class TypeReference
{
	private String targetNamespace;
	private String name;

	public TypeReference(String targetNamespace, String name)
	{
		this.targetNamespace = targetNamespace;
		this.name = name;
	}

	public String getTargetNamespace() { return targetNamespace; }
	public String getName() { return name; }
}
