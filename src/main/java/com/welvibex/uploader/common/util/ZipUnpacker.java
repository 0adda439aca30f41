/*
 * Unpacks a zip archive that arrives as numbered packets into a target directory. Packet 0 starts
 * a worker thread that reads the archive through a PipeInputStream and writes each entry to a
 * file. Later packets must arrive in strict order, and each payload reaches the pipe only after
 * the worker has drained the previous one. state moves from IDLE to ACTIVE when the first entry
 * opens, or to DONE if the archive ends before any entry, and lock is notified each time. Failures
 * abort the pipe, and close wakes both sides.
 */
package com.welvibex.uploader.common.util;

import com.welvibex.uploader.common.CommandParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Thread-based multi-packet aware zip-file extractor.
 * 
 */
public class ZipUnpacker {

  public Object lock = new Object();
  private byte state;
  public static byte STATE_IDLE = 0;
  public static byte STATE_ACTIVE = 1;
  public static byte STATE_DONE = 2;
  private PipeInputStream pipe;
  private ZipInputStream zipStream;
  private FileOutputStream output;
  private File currentFile;
  private long entryTime;
  /**
   * Both are -1 until packet 0 arrives; after that, lastPacket holds the highest in-order packet
   * received.
   */
  private int totalPackets = -1;
  private int lastPacket = -1;
  private int headerLength = 8; // packet index, data length
  private byte[] buffer;
  /**
   * Bytes of the current entry still to be written, set from the entry size in readNextEntry.
   */
  private long remaining;
  private String directory;
  private Thread worker;
  private boolean finished;
  protected int entryCount = 0;

  public ZipUnpacker(String directory) throws IOException {
    state = STATE_IDLE;
    (new File(directory)).mkdirs();
    this.directory = directory;
    pipe = new PipeInputStream();
    zipStream = new ZipInputStream(pipe);
    buffer = new byte[CommandParser.BUFFER_SIZE];
  }

  public void receivePacket(final byte[] buf, int offset, int length)
      throws Exception {
    try {
      // if error occured in previous packet, fail right away
      if (pipe.isAborted()) throw new IOException(
          "error occured in previous packet");

      int packetIndex = ByteCodec.readInt(buf, offset);
      if (packetIndex == 0) {
        // Packet 0 layout: a 4-byte index, one skipped byte, a count, a name length and a UTF-8
        // name. totalPackets is the count plus one.
        int off2 = offset + 4 + 1; // skip one-byte field
        totalPackets = ByteCodec.readInt(buf, off2) + 1;
        off2 += 4;
        int fileNameLen = ByteCodec.readInt(buf, off2);
        off2 += 4;
        String fileName = new String(buf, off2, fileNameLen, "UTF-8");
        off2 += fileNameLen;
        lastPacket = 0;
        remaining = -1;

        worker = new Thread() {
          public void run() {
            try {
              readNextEntry();
              while (!pipe.isEof()
                  && !pipe.isAborted()) {
                // The request is capped at remaining, so a read never goes past the current entry.
                int len = zipStream.read(
                    buffer,
                    0,
                    (int) Math.min(buffer.length,
                        remaining));
                if (len > 0) {
                  // The inner loop runs when a read completes the entry. Assuming full reads,
                  // remaining 25000 with a 10000-byte buffer writes 10000 and then 10000, and a
                  // final 5000-byte read closes the file and opens the next entry.
                  int currentPos = 0; // points to write position in
                  // buffer.
                  while (len - currentPos >= remaining) {
                    if (output != null) {
                      try {
                        output.write(
                            buffer,
                            currentPos,
                            (int) remaining);
                        currentPos += remaining;
                        output.close();
                      } finally {
                        currentFile.setLastModified(
                            entryTime);
                      }
                    }
                    readNextEntry();
                  }
                  // Partial entry: the bytes are written and remaining drops by their count.
                  if (len - currentPos > 0) {
                    output.write(
                        buffer,
                        0,
                        len - currentPos);
                    remaining = remaining - (len - currentPos);
                  }
                }
              }
            } catch (ZipFormatException e) {
              // Thrown when no entries are left or a size is unknown; if no entry ever opened, the
              // state goes from IDLE to DONE.
              synchronized (lock) {
                if (entryCount == 0 && state == STATE_IDLE) {
                  state = STATE_DONE;
                }
                lock.notify();
              }
            } catch (Throwable e) {
              pipe.setAborted(true);
              e.printStackTrace();
            }

            pipe.setEof(true);
            close();
          }

          // Opens the next non-empty entry for writing. entryTime falls back to the current time
          // when the entry has none. Zero-length entries, directories included, are created and
          // skipped without being counted, and running out there sets eof. An unknown size aborts
          // the pipe and resets entryCount.
          private void readNextEntry() throws IOException, ZipFormatException {
            ZipEntry ze = zipStream.getNextEntry();
            if (ze == null) {
              throw new ZipFormatException("EOF reached");
            }
            entryTime = ze.getTime();
            if (entryTime == -1) {
              entryTime = System.currentTimeMillis();
            }
            // size == -1 if not known - very bad zip format
            remaining = ze.getSize();
            if (remaining == -1) {
              entryCount = 0;
              pipe.setAborted(true);
              throw new ZipFormatException("Unexpected zip-file format");
            }
            synchronized (lock) {
              if (state == STATE_IDLE) {
                state = STATE_ACTIVE;
              }
              lock.notify();
            }
            entryCount++;

            File currentFile = entryFile(ze.getName());

            System.out.println("\n---- inflating: "
                + directory + File.separatorChar
                + ze.getName() + ", size=" + ze.getSize()
                + ", compressed size=" + ze.getCompressedSize());

            extractEntry(ze, currentFile);

            while (remaining == 0) { // skip zero-length
              // entries
              ze = zipStream.getNextEntry();
              try {
                remaining = ze.getSize();
                if (remaining == -1) {
                  // very bad format
                  entryCount = 0;
                  pipe.setAborted(true);
                  throw new ZipFormatException("Unexpected zip-file format");
                }
              } catch (NullPointerException e) {
                // getNextEntry returned null, so ze.getSize() threw, meaning the archive ended on
                // an empty entry.
                pipe.setEof(true);
                break;
              }

              currentFile = entryFile(ze.getName());
              System.out.println("\n---- inflating: "
                  + directory + File.separatorChar
                  + ze.getName() + ", size=" + ze.getSize()
                  + ", compressed size=" + ze.getCompressedSize());

              extractEntry(ze, currentFile);
            }
            // The local currentFile shadows the field, so the field is set here explicitly for the
            // write loop and for close.
            output = new FileOutputStream(currentFile);
            ZipUnpacker.this.currentFile = currentFile;
          }

          // Rejects a name unless its canonical path is the directory itself or lies inside it, so
          // a name like ../x is refused. The trailing separator in prefix keeps a sibling such as
          // out2 from matching a base of out.
          private File entryFile(String name) throws IOException {
            String base = new File(directory).getCanonicalPath();
            File f = new File(directory
                + File.separatorChar + name);
            String path = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!path.equals(base) && !path.startsWith(prefix)) {
              throw new IOException("Entry is outside of target directory: <" + name + ">");
            }
            return f;
          }

          // A name ending in a slash or backslash becomes a directory. Otherwise an existing file
          // is replaced by an empty one. If creation fails, the parent directories up to the last
          // separator are created through entryFile, so the same containment check applies, and
          // creation is retried once.
          private void extractEntry(ZipEntry ze, File currentFile) throws IOException {
            char lastCh = ze.getName().charAt(ze.getName().length() - 1);
            if (lastCh == '\\' || lastCh == '/') {
              currentFile.mkdirs();
            } else {
              if (currentFile.exists()) {
                currentFile.delete();
              }
              try {
                currentFile.createNewFile();
              } catch (Exception e) {
                // some issue with creating file, try to create
                // directory
              }
              if (!currentFile.exists()) {
                int pos = ze.getName().lastIndexOf('/');
                if (pos == -1) {
                  pos = ze.getName().lastIndexOf('\\');
                }
                if (pos == -1) {
                  throw new IOException(
                      "Wrong format of file name: <" + currentFile.getName() + ">");
                } else {
                  String dirs = ze.getName().substring(0, pos);
                  entryFile(dirs).mkdirs();
                  currentFile.createNewFile();
                  if (!currentFile.exists()) {
                    throw new IOException(
                        "Could not create a file <" + currentFile.getName() + ">");
                  }
                }
              }
            }
          }
        };
        worker.start();

      } else {

        int remotePacketsLen = ByteCodec.readInt(buf, offset + 4);
        // Data packets must come strictly in order: after packet 3 only 4 is accepted. Any data
        // packet before packet 0 fails, because lastPacket is still -1.
        if (packetIndex - lastPacket != 1) {
          throw new IOException("Wrong number of packet. " + (lastPacket + 1)
              + " expected but " + packetIndex + " received");
        }
        lastPacket = packetIndex;
        int dataLen = length - headerLength;

        // Blocks until the worker drains the previous chunk, because write overwrites the single
        // pipe buffer.
        synchronized (pipe.spaceLock) {
          // previous data is not consumed yet, wait
          if (!pipe.isEof() && !pipe.isAborted() && pipe.bytesAvailable() > 0) {
            pipe.spaceLock.wait();
          }
          if (!pipe.isEof() && !pipe.isAborted()) {
            pipe.write(buf, offset + headerLength, dataLen);
          }
          // the previous packet may have failed while this one waited
          if (pipe.isAborted()) throw new IOException(
              "error occured in previous packet");
        }
      }
    } catch (Throwable t) {
      // Every failure aborts the pipe, so the worker stops and all later packets fail fast; the
      // failure is rethrown as an IOException carrying only the message.
      t.printStackTrace();
      pipe.setAborted(true);
      throw new IOException(t.getMessage());
    }
  }

  /**
   * Waits once until the worker has consumed the last payload or the pipe has ended; an interrupt
   * just returns.
   */
  public void awaitPipe() {
    try {
      synchronized (pipe.spaceLock) {
        if (!pipe.isEof() && !pipe.isAborted() && pipe.bytesAvailable() > 0) {
          pipe.spaceLock.wait();
        }
      }
    } catch (InterruptedException e) {
      // error is there anyway
    }
  }

  public byte getState() {
    return state;
  }

  /**
   * Each step is guarded separately so one failure cannot skip the rest. Setting eof under
   * dataLock releases a blocked reader with -1, and the spaceLock notify releases a blocked
   * sender.
   */
  public void close() {
    try {
      if (zipStream != null) {
        zipStream.close();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    try {
      if (output != null) {
        try {
          output.close();
        } finally {
          if (currentFile != null) {
            currentFile.setLastModified(entryTime);
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    synchronized (pipe.dataLock) {
      try {
        pipe.setEof(true);
        pipe.dataLock.notify();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    synchronized (pipe.spaceLock) {
      try {
        pipe.spaceLock.notify();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  /**
   * Copies the latest payload from the start of the pipe buffer up to dataEnd, including bytes the
   * worker has already read.
   */
  public byte[] getPipeData() {
    byte[] result = new byte[pipe.dataEnd];
    System.arraycopy(pipe.buffer, 0, result, 0, result.length);
    return result;
  }

  public int getEntryCount() {
    return entryCount;
  }

  public int getTotalPackets() {
    return totalPackets;
  }

  public int getLastPacket() {
    return lastPacket;
  }

  public boolean isComplete() {
    return lastPacket >= totalPackets || pipe.isEof() || pipe.isAborted();
  }

}
