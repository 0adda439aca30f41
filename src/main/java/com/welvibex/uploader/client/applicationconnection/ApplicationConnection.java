/*
 * Contract for a connection to a remote application: connect with a timeout, read its info, reboot
 * it into the firmware loader, disconnect.
 */
package com.welvibex.uploader.client.applicationconnection;

public interface ApplicationConnection {
    void disconnect();

    ApplicationInfo getApplicationInfo();

    boolean rebootIntoFirmwareLoader();

    ConnectionResult connect(String host, int timeout);

    boolean isAuthenticated();

    int getTimeout();

    String getName();
}
