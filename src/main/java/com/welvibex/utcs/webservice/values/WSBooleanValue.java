/*
 * Holds a single boolean as a resource value; visit dispatches it to the boolean overload of a
 * WSResourceValueVisitor.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSBooleanValue extends WSResourceValue implements Serializable {

    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean m_value;

    public WSBooleanValue(){
        super();
    }

    public WSBooleanValue( boolean value ){
        super();
        this.m_value = value;
    }

    public void setValue( boolean value ) { m_value = value; }

    public boolean getValue() { return m_value; }

    public void visit(WSResourceValueVisitor v) { v.visited(this); }
}
