/*
 * Checked exception for command text that cannot be recognised; it can wrap another throwable,
 * which it keeps in its own field.
 */
package com.welvibex.uploader.client;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UnknownCommandException extends Exception
{
  private Throwable cause;
  
  public UnknownCommandException()
  {
  }
  
  public UnknownCommandException(String message)
  {
    super(message);
  }
  
  /**
   * Takes its message from the wrapped throwable and stores the cause here rather than passing it
   * to the superclass.
   */
  public UnknownCommandException(Throwable cause)
  {
    super(cause.getMessage());
    this.cause = cause;
  }
  
  /**
   * Prints the wrapped throwable's trace first, then this one's; the two overloads below do the
   * same on the given stream.
   */
  public void printStackTrace()
  {
    if (cause != null)
      cause.printStackTrace();
    super.printStackTrace();
  }
  
  public void printStackTrace(PrintStream s)
  {
    if (cause != null)
      cause.printStackTrace(s);
    super.printStackTrace(s);
  }
  
  public void printStackTrace(PrintWriter s)
  {
    if (cause != null)
      cause.printStackTrace(s);
    super.printStackTrace(s);
  }
  
  /**
   * Returns the stored field, so it is null unless the wrapping constructor was used.
   */
  public Throwable getCause()
  {
    return cause;
  }
}
