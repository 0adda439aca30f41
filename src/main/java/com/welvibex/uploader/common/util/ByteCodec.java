/*
 * Writes and reads 4-byte ints and 8-byte longs in little-endian order at a given offset of a byte
 * array, and holds the field widths that the chunk framing uses.
 */
package com.welvibex.uploader.common.util;

public abstract
class
ByteCodec {
  public final static int INT_BYTES = 4;
  public final static int LENGTH_BYTES = 4;
	public final static int CHECKSUM_BYTES = 4;
  public final static int DATA_TYPE = 0;
  
  /**
   * This is 255; masking a widened byte drops its sign extension, so a byte of -1 adds 0xFF and
   * not all ones.
   */
  private final static int BYTE_MASK = (1 << Byte.SIZE) - 1;

  public ByteCodec() {
  }

  public static void writeInt(int i, byte[] buffer, int startPos) {
    for (int j = 0; j < INT_BYTES; j++) {
      buffer[startPos + j] = (byte) (i & 0xFF);
      i >>>= Byte.SIZE;
    }
  } 
  
  public static int readInt(byte[] buffer, int startPos) {
    int i = 0;
    // Starts from the highest byte and shifts left, so the bytes 01 00 00 00 read back as 1.
    for (int j = INT_BYTES - 1; j >= 0; j--)
      i = (i << Byte.SIZE) ^ (BYTE_MASK & buffer[startPos + j]);
    return i;
  } 
  
  public static void writeLong(long l, byte[] buffer, int startPos) {
    for (int j = 0; j < 8; j++) {
      buffer[startPos + j] = (byte) (l & 0xFF);
      l >>>= Byte.SIZE;
    }
  }
  
  public static long readLong(byte[] buffer, int startPos) {
    long l = 0;
    for (int j = 8 - 1; j >= 0; j--)
      l = (l << Byte.SIZE) ^ (BYTE_MASK & (long) buffer[startPos + j]);
    return l;
  }
}
