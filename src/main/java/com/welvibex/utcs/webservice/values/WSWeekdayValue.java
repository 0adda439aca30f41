/*
 * Stores a weekday as a bare int with no range check; which number maps to which day is left to
 * the code reading it.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSWeekdayValue extends WSResourceValue implements Serializable {
    private int m_day;

    public WSWeekdayValue(){ super(); }
    public WSWeekdayValue( int day ){
        super();
        m_day = day;
    }

    public int getWeekdayNumber(){ return m_day; }
    public void setWeekdayNumber( int day ) { m_day = day; }
    public void visit( WSResourceValueVisitor v ) { v.visited(this); }
}
