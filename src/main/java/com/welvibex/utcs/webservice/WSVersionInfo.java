/*
 * Serializable version number split into public major, minor and build integers.
 */
package com.welvibex.utcs.webservice;

public class WSVersionInfo implements java.io.Serializable
{
    public int majorVersion;
    public int minorVersion;
    public int buildVersion;
}
