/*
 * Carries a boxed double with a lower and upper bound; the bounds default to the float range, are
 * never compared with the value here, and are printed by toString next to it.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSFloatingPointValue extends WSResourceValue implements Serializable {
    /**
     * Boxed, so it stays null until set, and toString then prints "null" in its place.
     */
    private Double m_floatingPointValue;
    /**
     * The default upper bound is the largest float widened to double, not Double.MAX_VALUE, so a
     * double such as 1e300 lies above it.
     */
    private Double m_maximumValue = new Double( Float.MAX_VALUE );
    /**
     * The most negative float, the mirror of the default upper bound.
     */
    private Double m_minimumValue = new Double( -Float.MAX_VALUE );

    public WSFloatingPointValue() { super(); }

    /**
     * Null bounds are accepted and replace the float-range defaults.
     */
    public WSFloatingPointValue( Double floatingPointValue, Double minimumValue, Double maximumValue ){
        super();
        m_floatingPointValue = floatingPointValue;
        m_minimumValue = minimumValue;
        m_maximumValue = maximumValue;
    }

    /**
     * Boxes each primitive and delegates, so both constructors end with the same three fields set.
     */
    public WSFloatingPointValue( double floatingPointValue, double minimumValue, double maximumValue ) {
        this( new Double( floatingPointValue ),  new Double( minimumValue ),  new Double( maximumValue ) );
    }

    public Double getFloatingPointValue()  { return m_floatingPointValue; }
    public void setFloatingPointValue( Double fpval){  m_floatingPointValue = fpval; }

    public Double getMaximumValue()       { return m_maximumValue;       }
    public void   setMaximumValue( Double fpval) { m_maximumValue = fpval; }
    public Double getMinimumValue()          { return m_minimumValue;         }
    public void   setMinimumValue( Double fpval)          { m_minimumValue = fpval;        }

    public void visit(WSResourceValueVisitor v) { v.visited(this); }

    public String toString(){
        return new StringBuffer( "[WSFPValue: " )
                .append( m_floatingPointValue )
                .append( " in {" ).append( m_minimumValue )
                .append( " ; "   ).append( m_maximumValue )
                .append( "}]"    ).toString() ;
    }

}
