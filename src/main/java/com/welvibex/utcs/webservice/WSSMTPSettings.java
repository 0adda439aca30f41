/*
 * Final serializable SMTP connection settings with public fields.
 */
package com.welvibex.utcs.webservice;

public final class WSSMTPSettings implements java.io.Serializable
{
    public String hostname;
    public int hostport;
    public String username;
    public String password;

    /**
     * Defaults are empty host and credentials with port 25, the standard SMTP port.
     */
    public WSSMTPSettings()
    {
        this.hostname = "";
        this.hostport = 25;
        this.username = "";
        this.password = "";
    }
}
