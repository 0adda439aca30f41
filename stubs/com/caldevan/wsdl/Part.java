// REPLACEMENT of the toolkit's Part: own code, written from its callers.
package com.caldevan.wsdl;

import com.caldevan.xml.schema.types.TypeReference;

/** A message part, referring to a global element (ELEMENT) or to a type (TYPE). */
public class Part
{
	public static final int ELEMENT = 1;
	public static final int TYPE = 2;

	private String name;
	private TypeReference type;
	private int partType;

	public Part(String name, TypeReference type, int partType)
	{
		this.name = name;
		this.type = type;
		this.partType = partType;
	}

	public String getName() { return name; }
	public TypeReference getType() { return type; }
	public int getPartType() { return partType; }
}
