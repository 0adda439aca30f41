/*
 * Wraps an int with minimum and maximum bounds that default to the full int range; nothing
 * compares the value to the bounds, and toString reports only the value.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSIntegerValue extends WSResourceValue implements Serializable {
    private int m_integerValue;
    private int m_minimumValue=Integer.MIN_VALUE;
    private int m_maximumValue=Integer.MAX_VALUE;

    public WSIntegerValue(){ super(); }

    /**
     * Has no explicit super() call, which changes nothing because the superclass constructor runs
     * implicitly anyway.
     */
    public WSIntegerValue( int integerValue, int minimumValue, int maximumValue ){
        m_integerValue = integerValue;
        m_minimumValue = minimumValue;
        m_maximumValue = maximumValue;
    }

	public int getInteger(){
        return m_integerValue;
    }

    public void setInteger( int integer ){
        m_integerValue = integer;
    }

    public int getMaximumValue(){
        return m_maximumValue;
    }

    public void setMaximumValue( int maxVal ){
        m_maximumValue = maxVal;
    }

    public int getMinimumValue(){
        return m_minimumValue;
    }

    public void setMinimumValue( int minVal ){
        m_minimumValue = minVal;
    }

    public void visit(WSResourceValueVisitor v) { v.visited(this); }


	public String toString(){

		// For a value of 5 this yields "[class com.welvibex.utcs.webservice.values.WSIntegerValue:
		// val=5]", since a Class prints with a "class " prefix.
		StringBuffer buffy = new StringBuffer();
		buffy.append("[");
		buffy.append("" + getClass() );
		buffy.append(": val=");
		buffy.append("" + m_integerValue);
		buffy.append("]");
		return buffy.toString();
	}

}
