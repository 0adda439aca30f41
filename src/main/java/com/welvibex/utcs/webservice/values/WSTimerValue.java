/*
 * Holds a duration counted in milliseconds as a long, so spans far beyond the int range, such as
 * several weeks, fit without overflow.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSTimerValue extends WSResourceValue implements Serializable {

    private long m_milliseconds;

    /**
     * Starts at zero milliseconds.
     */
    public WSTimerValue(){
        super();
    }

    public WSTimerValue( long milliseconds ) {
        super();
        m_milliseconds = milliseconds;
    }

    public long getMilliseconds() { return m_milliseconds; }
    public void setMilliseconds( long milliseconds ) { m_milliseconds = milliseconds; }
    public void visit( WSResourceValueVisitor v ) { v.visited(this); }
}
