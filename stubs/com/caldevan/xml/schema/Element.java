// REPLACEMENT of the toolkit's schema Element: own code, written from its callers.
package com.caldevan.xml.schema;

import com.caldevan.xml.schema.types.TypeReference;

/** A global element declaration of a schema. */
public class Element
{
	private TypeReference type;

	public Element(TypeReference type)
	{
		this.type = type;
	}

	public TypeReference getType() { return type; }
}
