package com.welvibex.uploader.common;

/**
 * One parameter of a command frame: a copy of <code>length</code> bytes of a buffer, starting at
 * <code>offset</code>. The copy keeps the parameter valid after the parser's buffer moves on.
 */
public class CommandParameter {

  private byte[] data;
  private int offset;
  private int length;

  public CommandParameter(int anOffset, int aLength, byte[] aBuffer) {
    data = new byte[aLength];
    // The bytes are copied here, so later changes to aBuffer do not reach the parameter. A range
    // past the end of aBuffer throws from System.arraycopy.
    System.arraycopy(aBuffer, anOffset, data, 0, aLength);
    offset = 0;
    length = aLength;
  }

  public byte[] getData() {
    return data;
  }

  public int getOffset() {
    return offset;
  }

  public int getLength() {
    return length;
  }
}
