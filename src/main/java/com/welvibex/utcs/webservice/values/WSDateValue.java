/*
 * Stores a calendar date as separate year, month and day fields with no range checks, so any
 * combination, even an impossible one such as month 13, is kept exactly as given.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSDateValue extends WSResourceValue implements Serializable {
    private short m_year;
    private byte  m_month;
    private byte  m_day;


    public WSDateValue( short year, byte month, byte day ){
        super();
        m_year = year;
        m_month= month;
        m_day  = day;
    }

    /**
     * Leaves all three fields at zero until the setters run.
     */
    public WSDateValue() {}

    public short getYear()  { return m_year;  }
    public byte  getMonth() { return m_month; }
    public byte  getDay()   { return m_day;   }
    public void setDay( byte day ) { m_day = day; }
    public void setMonth( byte month ) { m_month = month; }
    public void setYear( short year ) { m_year = year; }
    public void visit(WSResourceValueVisitor v) { v.visited(this); }
}
