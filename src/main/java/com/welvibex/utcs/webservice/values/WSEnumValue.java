/*
 * Represents one enumerator as a resource value, identified by the ID of the definition it belongs
 * to and its own value ID, with a name kept alongside; visit dispatches to the enum overload.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSEnumValue extends WSResourceValue implements Serializable {
    private String m_name;
    private int m_definitionTypeID;
    private int m_enumValueID;

    public WSEnumValue() { super(); }

    /**
     * Argument order differs from field order: definition ID, then value ID, then name; swapping
     * the two ints compiles without complaint.
     */
    public WSEnumValue( int definitionTypeID,int enumValueID, String name ){
        super();
        m_name = name;
        m_definitionTypeID = definitionTypeID;
        m_enumValueID = enumValueID;
    }

    public int getDefinitionTypeID() { return m_definitionTypeID; }
    public void setDefinitionTypeID( int definitionTypeID ) { m_definitionTypeID = definitionTypeID; }
    public int getEnumValueID() { return m_enumValueID; }
    public void setEnumValueID( int enumValueID ) { m_enumValueID = enumValueID; }
    public String getEnumName() { return m_name; }
    public void setEnumName( String name ) { m_name = name; }
    public void visit(WSResourceValueVisitor v) { v.visited(this); }
}
