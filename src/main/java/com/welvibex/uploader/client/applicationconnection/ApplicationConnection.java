package com.welvibex.uploader.client.applicationconnection;

/**
 * Contract for a link to an application; connect reports its outcome as a ConnectionResult rather
 * than throwing.
 */
public interface ApplicationConnection {
    void open();

    ApplicationInfo getApplicationInfo();

    boolean isEstablished();

    ConnectionResult connect(String host, int port);

    boolean isAuthenticated();

    int getTimeout();

    String getName();
}
