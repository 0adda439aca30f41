package com.welvibex.uploader.common;

/**
 * Listener interface for command events.
 * 
 */
public interface CommandListener {

  /** Called when command has been sent */
  public void onSent(Command aCommand, String aStatus,
    Object anAdditionalInfo);
  /** Called when command has been received */
  public void onReceived(Command aCommand, String aStatus,
    Object anAdditionalInfo);
  /** Called if some error occurs while processing the command */
  public void onFailure(Command aCommand, String aStatus,
    String anErrorMessage, Exception anException);

}
