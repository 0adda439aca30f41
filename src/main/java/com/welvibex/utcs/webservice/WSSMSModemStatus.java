/*
 * Serializable snapshot of SMS modem status with four text fields: antenna coverage, modem status,
 * mobile operator and mobile number. All four are read and written through plain accessors with no
 * validation.
 */
package com.welvibex.utcs.webservice;

public class WSSMSModemStatus implements java.io.Serializable
{
    private String m_antennaCoverage;
    private String m_modemStatus;
    private String m_mobileOperator;
    private String m_mobileNumber;

    /**
     * Starts every field as an empty string so getters never return null until a setter stores
     * one. Each chained line assigns the same literal to both fields.
     */
    public WSSMSModemStatus()
    {
        this.m_antennaCoverage = this.m_modemStatus = "";
        this.m_mobileOperator = this.m_mobileNumber = "";
    }

    public void setAntennaCoverage(String value)
    {
        this.m_antennaCoverage = value;
    }

    public String getAntennaCoverage()
    {
        return this.m_antennaCoverage ;
    }

    public void setModemStatus(String value)
    {
        this.m_modemStatus = value;
    }

    public String getModemStatus()
    {
        return this.m_modemStatus;
    }

    public String getMobileOperator()
    {
        return this.m_mobileOperator ;
    }

    public void setMobileOperator(String value)
    {
        this.m_mobileOperator = value;
    }

    public String getMobileNumber()
    {
        return this.m_mobileNumber;
    }

    public void setMobileNumber(String value)
    {
        this.m_mobileNumber = value;
    }
}
