/*
 * Declares operations to reset an SMS modem, read and write its settings, and read its info and
 * status.
 */
package com.welvibex.utcs.webservice;

public interface SMSModemService {
  public void resetSMSModem();
  public void setSMSModemSettings(WSSMSModemSettings setting);
  public WSSMSModemSettings getSMSModemSettings();
  public WSSMSModemInfo getSMSModemInfo();
  public WSSMSModemStatus getSMSModemStatus();
  }
