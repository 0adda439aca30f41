/*
 * Checked exception for upload failures such as missing command parameters. The Throwable
 * constructor copies the cause's message and keeps the cause; getCause returns it, and each
 * printStackTrace overload prints it before this exception's trace.
 */
package com.welvibex.uploader.common;

/**
 * Exception class that wraps an optional cause.
 * 
 */
public class UploadException extends Exception {

  private Throwable cause;

  public UploadException() {}

  public UploadException(String s) {
    super(s);
  }

  public UploadException(Throwable t) {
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
