/*
 * Holds a time of day as separate hour, minute and second ints; none is bounded, so values such as
 * 25 hours or 61 seconds are kept unchanged and never normalized.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSTimeValue extends WSResourceValue implements Serializable {
    private int m_hours;
    private int m_minutes;
    private int m_seconds;

    /**
     * Leaves all three fields at zero, which reads as midnight.
     */
    public WSTimeValue() { super(); }

    public WSTimeValue( int hours, int minutes, int seconds ){
        super();
        m_hours   = hours;
        m_minutes = minutes;
        m_seconds = seconds;
    }

    public int getHours() { return m_hours; }
    public int getMinutes() { return m_minutes; }
    public int getSeconds() { return m_seconds; }

    public void setHours( int hours ){ m_hours = hours; }
    public void setMinutes( int minutes ){ m_minutes = minutes;}
    public void setSeconds( int seconds ) { m_seconds = seconds; }
    public void visit( WSResourceValueVisitor v ) { v.visited(this); }
}
