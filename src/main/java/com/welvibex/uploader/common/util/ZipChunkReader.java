/*
 * Serves a file as numbered chunks in the framing ChunkedFileWriter reads. Chunk 0 is a listing of
 * the zip's entries with the data chunk count. Chunk n is the file's bytes from (n - 1) times
 * chunkSize, prefixed by index and length. Both kinds are built in one shared buffer that
 * readChunk returns directly, so each call overwrites the previous result, and getBufferLength
 * gives its valid byte count.
 */
package com.welvibex.uploader.common.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipChunkReader {
  private RandomAccessFile file;
  private int chunkCount = -1;
  private int chunkSize;
  private int bufferLength;
  private byte[] buffer;
  private String zipPath;
  
  public ZipChunkReader(final String zipPath, final int chunkSize) throws IOException {
    this.zipPath = zipPath;
    file = new RandomAccessFile(zipPath, "r");
    this.chunkSize = chunkSize;
    long totalLength = file.length();
    chunkCount = (int) (totalLength / this.chunkSize);
    if (totalLength % this.chunkSize > 0) chunkCount += 1;
    // This is the ceiling of length over chunkSize, plus one for the listing chunk: 2500 bytes at
    // 1024 gives 2 + 1 + 1 = 4.
    chunkCount  = chunkCount + 1;
    bufferLength = -1;
  }
  
  public int getBufferLength() {
    return bufferLength;
  }
  
  public byte[] readChunk(int index) throws Exception {
    if (index == 0) {  //pretend first request is index file listing
      // Passes only the data chunk count; the reader side adds the listing chunk back.
      writeEntryIndex(chunkCount - 1, "");
      return buffer;
    }
    
    int totalSize = chunkSize + ByteCodec.INT_BYTES + ByteCodec.LENGTH_BYTES;
    // The buffer is reused while large enough, including a larger one left behind by the listing.
    if (buffer == null || buffer.length < totalSize + ByteCodec.INT_BYTES) buffer = new byte[totalSize + ByteCodec.INT_BYTES + 1];
    int inSize = ByteCodec.INT_BYTES + ByteCodec.LENGTH_BYTES;
    // Long arithmetic keeps offsets beyond the int range from overflowing.
    file.seek((long) chunkSize*(index-1));
    // The last chunk may return fewer than chunkSize bytes; at or past the end, read gives -1,
    // which yields null and leaves bufferLength unchanged.
    int bytesRead = file.read(buffer, inSize, totalSize-inSize);
    if (bytesRead == -1) return null;
    else {
      ByteCodec.writeInt(index, buffer, 0);
      ByteCodec.writeInt(bytesRead, buffer, ByteCodec.INT_BYTES);
      this.bufferLength = bytesRead + ByteCodec.INT_BYTES + ByteCodec.LENGTH_BYTES;
    }
    return buffer;
  }

  public int getChunkCount() {
    return chunkCount;
  }
  
  public void close() throws Exception {
    file.close();
  }
  
  private void writeEntryIndex(int chunkCount, String path) throws Exception {
    byte[] pathAsBytes = path.getBytes("UTF-8");
   
    //first is index int - 4 bytes
    //then response type
    //then chunk count
    //then length of path bytes
    //followed by path bytes for indexed path
    //then entry count
    //then for each entry its size, the length of its name, followed by name
    
    int totalSize = ByteCodec.INT_BYTES + 1 + ByteCodec.INT_BYTES*3 + pathAsBytes.length;
    // The fixed part is the index, the type byte, three ints (chunk count, path length, entry
    // count) and the path bytes; entries grow the buffer later.
    if (buffer == null || buffer.length <= totalSize) buffer = new byte[totalSize + 1];
    ByteCodec.writeInt(0, buffer, 0);
    
    int pos = ByteCodec.INT_BYTES + 1;
    ByteCodec.writeInt(chunkCount, buffer, pos);
    pos += ByteCodec.INT_BYTES;
    ByteCodec.writeInt(pathAsBytes.length, buffer, pos);
    pos += ByteCodec.INT_BYTES;
    
    if (pathAsBytes.length > 0) System.arraycopy(pathAsBytes, 0, buffer, pos, pathAsBytes.length);
    pos += pathAsBytes.length;
    // The entry count is known only after the loop, so its slot is remembered and filled then.
    int countPos = pos;
    pos += ByteCodec.INT_BYTES;
    
    ZipFile zip = null;
  
    try {
      zip = new ZipFile(zipPath);
      Enumeration<? extends ZipEntry> entries = zip.entries();
      int count = 0;
      
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        byte[] entryName = entry.getName().getBytes("UTF-8");
        count += 1;
        
        //12 bytes for the size long and the name length int of each entry
        int entryHeaderSize = ByteCodec.LENGTH_BYTES * 2 + ByteCodec.INT_BYTES;       
        // Grows the buffer to fit exactly this entry plus one byte, keeping everything written so
        // far.
        if (buffer.length <= pos + entryName.length + entryHeaderSize) {
          byte[] newbuffer = new byte[pos + entryName.length + entryHeaderSize +1];
          System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
          buffer = newbuffer;
        }
              
        ByteCodec.writeLong(entry.getSize(), buffer, pos);
        // The size is a full 8-byte long, hence twice LENGTH_BYTES; ZipEntry.getSize gives -1 when
        // the zip records no size.
        pos += ByteCodec.LENGTH_BYTES*2;
        ByteCodec.writeInt(entryName.length, buffer, pos);
        pos += ByteCodec.LENGTH_BYTES;
        System.arraycopy(entryName, 0, buffer, pos, entryName.length);
        pos += entryName.length;          
      }

      ByteCodec.writeInt(count, buffer, countPos);
      // The status byte at offset 4 is set last: 3 after a full listing, 9 if opening or reading
      // the zip threw, in which case the entry count slot is left as it was.
      buffer[ByteCodec.INT_BYTES] = 3;
    } catch (Exception e) {
      buffer[ByteCodec.INT_BYTES] = 9;
    } finally {
      // zip is still null if the ZipFile constructor threw; the exception that follows is
      // swallowed here.
      try{zip.close();}catch(Throwable ignored){}
    }
    
    // The length covers only the bytes written, including after a failure.
    this.bufferLength = pos;
  } 
}
