package com.welvibex.uploader.common.util;

/**
 * Simple timer that invokes callback after a certain timeout. Main differences
 * with standard {java.util.Timer} is smaller memory print and possibility to
 * reset the timeout while waiting.
 * 
 */
public class IdleTimer extends Thread {
  private Object lock = new Object();
  private long timeout;
  private boolean expired;
  private boolean pending;
  private TimeoutListener listener;

  public IdleTimer(TimeoutListener l, long timeout) {
    this.timeout = timeout;
    listener = l;
  }

  /**
   * Resets the timeout value and restarts waiting
   * 
   * @param timeoutMillis the new timeout value in milliseconds
   */
  public void resetTimeout(long timeoutMillis) {
    synchronized (lock) {
      timeout = timeoutMillis;
      pending = true;
      lock.notify();
    }
  }

  public long getTimeout() {
    return timeout;
  }

  public synchronized void wake() {
    synchronized (lock) {
      pending = true;
      lock.notify();
    }
  }

  /**
   * Each reset or wake restarts a full wait of the current timeout, and a timeout of 0 waits with
   * no limit. The listener runs once a wait ends with no reset or wake. An interrupt ends the
   * thread without calling it.
   */
  public void run() {
    expired = true;
    pending = true;
    while (pending) {
      try {
        pending = false;
        synchronized (lock) {
          lock.wait(timeout);
        }
      } catch (InterruptedException e) {
        expired = false;
        break;
      }
    }
    if (expired && listener != null) listener.onTimeout();
  }
}
