/*
 * Holds a phone number string that is never null: both constructors and the setter turn a missing
 * number into an empty string.
 */
package com.welvibex.utcs.webservice.values;

import java.io.Serializable;

public class WSPhoneNumberValue extends WSResourceValue implements Serializable {

    private String m_number;

    public WSPhoneNumberValue(){
        m_number = "";
    }

    public WSPhoneNumberValue( String number ){
        setNumber( number ) ;
    }

    public String getNumber() { return m_number; }

    /**
     * Non-null input is stored as is, without trimming or any format check.
     */
    public void setNumber(String number) {
        if( number == null ) {
            m_number = "";
        }
        else {
            m_number = number;
        }
    }

    public void visit(WSResourceValueVisitor v) { v.visited(this); }
}
