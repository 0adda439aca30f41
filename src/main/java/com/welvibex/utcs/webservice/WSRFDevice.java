/*
 * Serializable holder for one RF device's detection flag, type, serial number, version, battery
 * level and signal strength. Each value has a plain getter/setter pair with no range checks, and
 * the six-argument constructor fills all six at once.
 */
package com.welvibex.utcs.webservice;

public class WSRFDevice implements java.io.Serializable
{
    private int m_batteryLevel;
    private int m_deviceType;
    private long m_serialNumber;
    private int m_signalStrength;
    private int m_version;
    private boolean m_detected;

    /**
     * Leaves every field at its Java default: 0 for the numbers and false for the detected flag.
     */
    public WSRFDevice()
    {
    }

    /**
     * The parameter order (detected, type, serial, version, battery, signal) differs from the
     * field declaration order, so callers must match this signature rather than the field list.
     */
    public WSRFDevice(boolean detected,
                       int deviceType,
                      long serialNumber,
                       int version,
                       int batteryLevel,
                       int signalStrength)
    {
        m_detected = detected;
        m_deviceType = deviceType;
        m_serialNumber = serialNumber;
        m_version = version;
        m_batteryLevel = batteryLevel;
        m_signalStrength = signalStrength;
    }

    public int getBatteryLevel()
    {
        return m_batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel)
    {
        m_batteryLevel = batteryLevel;
    }

    public int getDeviceType()
    {
        return m_deviceType;
    }

    public void setDeviceType(int deviceType)
    {
        m_deviceType = deviceType;
    }

    public long getSerialNumber()
    {
        return m_serialNumber;
    }

    public void setSerialNumber(long serialNumber)
    {
        m_serialNumber = serialNumber;
    }

    public int getSignalStrength()
    {
        return m_signalStrength;
    }

    public void setSignalStrength(int signalStrength)
    {
        m_signalStrength = signalStrength;
    }

    public int getVersion()
    {
        return m_version;
    }

    public void setVersion(int version)
    {
        m_version = version;
    }
    
    /**
     * Uses a get prefix rather than is for the boolean.
     */
    public boolean getDetected()
    {
        return m_detected;
    }

    public void setDetected(boolean detected)
    {
        m_detected = detected;
    }
}
