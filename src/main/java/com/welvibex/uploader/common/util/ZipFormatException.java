/*
 * Checked exception for archive problems in the unpacker, such as running out of entries or
 * meeting an entry of unknown size. A wrapped cause keeps its message, is returned by getCause and
 * is printed before this exception's trace.
 */
package com.welvibex.uploader.common.util;

/**
 * Exception thrown for zip format errors
 * 
 */
public class ZipFormatException extends Exception {

  private Throwable cause;

  public ZipFormatException() {}

  public ZipFormatException(String s) {
    super(s);
  }

  public ZipFormatException(Throwable t) {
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
