/*
 * Declares operations to query a time server, read and write settings, and read local time and
 * uptime.
 */
package com.welvibex.utcs.webservice;

public interface TimeManagerService {

  public WSTimeServerConnectionResult getTimeFromServer(String serverUrl);

  public WSTimeManagerSettings getSettings();

  public boolean setSettings(WSTimeManagerSettings settings);
  
  public WSDate getCurrentLocalTime();
  
  public long getUptime();
  }
