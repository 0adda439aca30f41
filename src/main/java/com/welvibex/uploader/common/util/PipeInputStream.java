/*
 * Hands one chunk at a time from a writer thread to a reader. write replaces the buffer contents
 * and wakes the reader on dataLock, and a reader that has drained the chunk notifies spaceLock so
 * the writer can supply the next one. Once eof or aborted is set, reads return -1 even if bytes
 * remain. mark and reset work only within the current chunk, since write sets markPos back to 0.
 */
package com.welvibex.uploader.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Single-buffer pipe: data is handed over with write() and consumed by a
 * reading thread, with dataLock and spaceLock used for signalling.
 * 
 */
public class PipeInputStream extends InputStream {

  public Object dataLock = new Object();
  public Object spaceLock = new Object();
  protected byte[] buffer = null;
  protected int readPos = 0;
  protected int markPos = readPos;
  protected int dataEnd = -1;
  private boolean eof = false;
  private boolean aborted = false;

  public void write(byte[] newData, int offset, int len) {

    // The buffer is reused when it is large enough, and bytes past dataEnd are ignored.
    if (buffer == null || buffer.length < len) {
      buffer = new byte[len];
    }
    System.arraycopy(newData, offset, buffer, 0, len);
    readPos = 0;
    dataEnd = Math.min(len, newData.length);
    markPos = 0;
    synchronized (dataLock) {
      dataLock.notify();
    }
  }

  public int read() {
    try {
      synchronized (spaceLock) {
        // The chunk is drained, so a writer waiting for space is woken before this thread blocks
        // for new data.
        if (readPos >= dataEnd) {
          spaceLock.notify();
        }
      }
      synchronized (dataLock) {
        // Waits a single time, not in a loop, and does not wait at all once the stream has ended
        // or been aborted.
        if (!eof && !aborted && readPos >= dataEnd) dataLock.wait();
      }
      if (eof || aborted) {
        return -1;
      } else {
        return buffer[readPos++] & 0xff;
      }
    } catch (InterruptedException ie) {
      // thread is aborted, let's just shut down
      return -1;
    }
  }

  public int read(byte[] b, int off, int len) {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || len < 0 || (off + len) > b.length
        || (off + len) < 0) { throw new IndexOutOfBoundsException(); }
    try {
      synchronized (spaceLock) {
        if (readPos >= dataEnd) {
          spaceLock.notify();
        }
      }
      synchronized (dataLock) {
        if (!eof && !aborted && readPos >= dataEnd) dataLock.wait();
      }
      if (eof || aborted) {
        return -1;
      } else {
        // Copies at most what is left of the chunk: with 3 bytes left and len 10 it returns 3, and
        // with nothing left after waking it returns 0.
        if (readPos + len > dataEnd) len = dataEnd - readPos;
        if (len <= 0) {
          return 0;
        } else {
          System.arraycopy(buffer, readPos, b, off, len);
          readPos += len;
          return len;
        }
      }
    } catch (InterruptedException ie) {
      // thread is aborted, let's just shut down
      System.out.println("Returning -1");
      return -1;
    }
  }

  /**
   * Skips only inside the current chunk; a count past dataEnd is clamped, and a negative result
   * returns 0.
   */
  public long skip(long len) {
    if (readPos + len > dataEnd) len = dataEnd - readPos;
    if (len < 0) return 0;
    readPos += len;
    return len;
  }

  public boolean isEof() {
    return eof;
  }

  public boolean isAborted() {
    return aborted;
  }

  public void setEof(boolean val) {
    eof = val;
  }

  public void setAborted(boolean val) {
    aborted = val;
  }

  /**
   * Also wakes the writer when the chunk is drained, or the reader when data is pending.
   */
  public int available() {
    if (readPos >= dataEnd) {
      synchronized (spaceLock) {
        spaceLock.notify();
      }
    } else {
      synchronized (dataLock) {
        dataLock.notify();
      }
    }
    return dataEnd <= readPos? 0 : (dataEnd - readPos);
  }

  public int bytesAvailable() {
    return dataEnd <= readPos? 0 : dataEnd - readPos;
  }

  public boolean markSupported() {
    return true;
  }

  public void close() throws IOException {

  }

  public void mark(int readAheadLimit) {
    markPos = readPos;
  }

  public void reset() {
    synchronized (this) {
      readPos = markPos;
    }
  }
}
