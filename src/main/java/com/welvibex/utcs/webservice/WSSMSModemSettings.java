/*
 * Final serializable settings holder with public fields: three texts defaulting to empty strings
 * and two flags defaulting to false.
 */
package com.welvibex.utcs.webservice;

public final class WSSMSModemSettings implements java.io.Serializable
{
    public String m_powerupMessage = "";
    public String m_powerdownMessage = "";
    public String m_powerdownNumber = "";
    public boolean m_relaySMS = false;
    public boolean m_forceStandAloneMode = false;
}
