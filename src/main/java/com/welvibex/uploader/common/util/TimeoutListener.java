package com.welvibex.uploader.common.util;

/**
 * Listener interface for timeouts.
 */
public interface TimeoutListener {
  /**
   * Runs on the timer thread once a wait ends with no reset, wake or interrupt.
   */
  public void onTimeout();
}
