/*
 * Checked exception for malformed command data. The Throwable constructor copies the cause's
 * message and keeps the cause in its own field; getCause returns that cause, and each
 * printStackTrace overload prints it before this exception's trace.
 */
package com.welvibex.uploader.common;

/**
 * Exception class that is thrown on protocol errors
 * 
 */
public class ProtocolException extends Exception {

  private Throwable cause;

  public ProtocolException() {}

  public ProtocolException(String s) {
    super(s);
  }

  public ProtocolException(Throwable t) {
    super(t.getMessage());
    cause = t;
  }

  public void printStackTrace() {
    if (cause != null) cause.printStackTrace();
    super.printStackTrace();
  }

  public void printStackTrace(java.io.PrintStream s) {
    if (cause != null) cause.printStackTrace(s);
    super.printStackTrace(s);
  }

  public void printStackTrace(java.io.PrintWriter s) {
    if (cause != null) cause.printStackTrace(s);
    super.printStackTrace(s);
  }

  public Throwable getCause() {
    return cause;
  }
}
