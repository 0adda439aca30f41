/*
 * Rebuilds a file from numbered chunks. Chunk 0 carries the total count. Each later chunk carries
 * a 4-byte index, a 4-byte data length and the data, which lands at (index - 1) times the chunk
 * size. The constructor prepares an empty target, writeChunk runs once per received chunk, and
 * close applies the stored modification time.
 */
package com.welvibex.uploader.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChunkedFileWriter {
  private RandomAccessFile file;
  private long chunkSize = -1;
  private int chunkCount = -1;
  private int chunksWritten = 0;
  private int currentIndex = -1;
  private File outputFile;
  private long lastModifiedTime;
  /**
   * These 8 bytes are the index int plus the length int that come before each data chunk's
   * payload.
   */
  private int headerSize = ByteCodec.INT_BYTES + ByteCodec.LENGTH_BYTES;

  public ChunkedFileWriter(String outPath, long lastModifiedTime) throws IOException {
    this.lastModifiedTime = lastModifiedTime;
    outputFile = new File(outPath);

    int slash = outPath.lastIndexOf('/');
    // Falls back to a backslash only when there is no forward slash; the text before the separator
    // is the parent directory.
    if (slash == -1) slash = outPath.lastIndexOf('\\');

    if (slash != -1) {
      String path = outPath.substring(0, slash);
      if (path.trim().length() > 0) {
        File pathDir = new File(path);
        System.out.println("trying to create dirs for path: " + path);
        pathDir.mkdirs();
      }
    }

    if (!outputFile.exists()) outputFile.createNewFile();
    file = new RandomAccessFile(outputFile, "rw");
    // Truncates an existing file so that bytes from an earlier, longer copy do not remain.
    file.setLength(0);
  }

  public void writeChunk(byte[] content, int offset, int length) throws IOException {
    // Written this way so that offset + length cannot overflow; at least the index int must be
    // present.
    if (offset < 0 || length < ByteCodec.INT_BYTES || offset > content.length - length) {
      throw new IOException("Invalid chunk bounds: offset " + offset + ", length " + length);
    }
    int index = ByteCodec.readInt(content, offset);
    currentIndex = index;

    // index 0 is the header chunk: index int, response type byte, chunk count
    if (index == 0) {
      if (length < ByteCodec.INT_BYTES * 2 + 1) {
        throw new IOException("Invalid header chunk length: " + length);
      }
      // The count sits after the index int and one response-type byte; the +1 counts the header
      // chunk itself, so a stored 3 gives 4.
      chunkCount = ByteCodec.readInt(content, offset + ByteCodec.INT_BYTES + 1) + 1;
      setChunkCount(chunkCount);
    } else {
      // Until the header arrives, chunkCount is -1, so any positive index passes.
      if (index < 0 || (chunkCount != -1 && index >= chunkCount)) {
        throw new IOException("Invalid chunk index: " + index);
      }
      if (length < headerSize) {
        throw new IOException("Invalid chunk length: " + length);
      }
      int chunkLength = ByteCodec.readInt(content, offset + ByteCodec.INT_BYTES);
      if (chunkLength < 0 || chunkLength > length - headerSize) {
        throw new IOException("Invalid chunk data length: " + chunkLength);
      }

      // Fixed by the first data chunk seen: a 1032-byte chunk sets it to 1024, so index 3 is
      // written at 2048.
      if (chunkSize == -1) chunkSize = length - headerSize;

      file.seek(chunkSize * (index - 1));
      file.write(content, offset + headerSize, chunkLength);
    }

    // Counts the header and any repeated chunk too.
    chunksWritten += 1;
  }

  public void close() throws Exception {
    try {
      file.close();
    } finally {
      if (outputFile != null) {
        outputFile.setLastModified(this.lastModifiedTime); 
      }
    }
  }

  public int getChunkCount() {
    return chunkCount;
  }

  public void setChunkCount(int chunkCount) {
    this.chunkCount = chunkCount;
  }

  public int getCurrentIndex() {
    return currentIndex;
  }

  public int getChunksWritten() {
    return chunksWritten;
  }

  public boolean isComplete() {
    // While the count is -1, this is true however many chunks were written, so it means something
    // only once isChunkCountKnown is true.
    return chunksWritten >= chunkCount;
  }

  public boolean isChunkCountKnown() {
    return chunkCount != -1;
  }
}
