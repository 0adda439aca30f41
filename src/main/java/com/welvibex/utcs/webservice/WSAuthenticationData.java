/*
 * Carries a username, password and application name as three strings. The no-argument constructor
 * leaves all three as empty strings. The three-argument constructor and the setters store whatever
 * is passed, null included, without any check.
 */
package com.welvibex.utcs.webservice;

import java.io.Serializable;

public class WSAuthenticationData implements Serializable
{
    private String m_username = "";
    private String m_password = "";
    private String m_application = "";
    
    public WSAuthenticationData()
    {
    }
    
    public WSAuthenticationData(final String username, final String password, final String application)
    {
        m_username = username;
        m_password = password;
        m_application = application;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    public String getUsername()
    {
        return m_username;
    }

    public void setUsername(String username)
    {
        m_username = username;
    }

    public String getApplication()
    {
        return m_application;
    }

    public void setApplication(String application)
    {
        m_application = application;
    }
}
