/*
 * Serializable record of SMS modem identity details: a detected flag plus six text fields for
 * firmware, serial, IMEI, GSM chip version, hardware revision and production date. Each field has
 * a plain getter/setter pair, and the production date is kept as text rather than a date type.
 */
package com.welvibex.utcs.webservice;

public class WSSMSModemInfo implements java.io.Serializable
{
    private boolean m_detected;
    private String m_firmwareVersion;
    private String m_serialNumber;
    private String m_imeiNumber;
    private String m_gsmChipVersion;
    private String m_hardwareRevision;
    private String m_productionDate;
    
    /**
     * Sets every string field to an empty string, so each getter returns non-null until a setter
     * is passed null. The chained assignments evaluate right to left, giving all fields in a chain
     * the same literal.
     */
    public WSSMSModemInfo()
    {
        this.m_detected = false;
        m_firmwareVersion = m_serialNumber = "";
        m_imeiNumber = m_gsmChipVersion  = m_hardwareRevision = m_productionDate = "";
    }
    
    public boolean getDetected()
    {
        return this.m_detected;
    }
    
    public void setDetected(boolean value)
    {
        this.m_detected = value;
    }
    
    public String getSerialNumber()
    {
        return this.m_serialNumber;
    }
    
    public void setSerialNumber(String value) 
    {
        this.m_serialNumber = value;
    }
    
    public String getFirmwareVersion()
    {
        return this.m_firmwareVersion;
    }
    
    public void setFirmwareVersion(String value) 
    {
        this.m_firmwareVersion = value;
    }
    
    /**
     * The accessor names capitalise the acronym (IMEINumber), which matters to anything that binds
     * to bean property names.
     */
    public String getIMEINumber()
    {
        return this.m_imeiNumber;
    }

    public void setIMEINumber(String value) 
    {
        this.m_imeiNumber = value;
    }
    
    public String getGSMChipVersion() 
    {
        return this.m_gsmChipVersion;
    }
    
    public void setGSMChipVersion(String value) 
    {
        this.m_gsmChipVersion = value;
    }
    
    public String getHardwareRevision() 
    {
        return this.m_hardwareRevision;
    }
    
    public void setHardwareRevision(String value) 
    {
        this.m_hardwareRevision = value;
    }
    
    public String getProductionDate() 
    {
        return this.m_productionDate;
    }
    
    public void setProductionDate(String value)
    {
        this.m_productionDate = value;
    }
}
