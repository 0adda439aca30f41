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
  private int totalPackets = -1;
  private int lastPacket = -1;
  private int headerLength = 8; // packet index, data length
  private byte[] buffer;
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
              while (!pipeOf(ZipUnpacker.this).isEof()
                  && !pipeOf(ZipUnpacker.this).isAborted()) {
                int len = zipStreamOf(ZipUnpacker.this).read(
                    bufferOf(ZipUnpacker.this),
                    0,
                    (int) Math.min(bufferOf(ZipUnpacker.this).length,
                        remainingOf(ZipUnpacker.this)));
                if (len > 0) {
                  int currentPos = 0; // points to write position in
                  // buffer.
                  while (len - currentPos >= remainingOf(ZipUnpacker.this)) {
                    if (outputOf(ZipUnpacker.this) != null) {
                      try {
                        outputOf(ZipUnpacker.this).write(
                            bufferOf(ZipUnpacker.this),
                            currentPos,
                            (int) remainingOf(ZipUnpacker.this));
                        currentPos += remainingOf(ZipUnpacker.this);
                        outputOf(ZipUnpacker.this).close();
                      } finally {
                        currentFileOf(ZipUnpacker.this).setLastModified(
                            entryTimeOf(ZipUnpacker.this));
                      }
                    }
                    readNextEntry();
                  }
                  if (len - currentPos > 0) {
                    outputOf(ZipUnpacker.this).write(
                        bufferOf(ZipUnpacker.this),
                        0,
                        len - currentPos);
                    setRemaining(ZipUnpacker.this,
                        (remainingOf(ZipUnpacker.this) - (len - currentPos)));
                  }
                }
              }
            } catch (ZipFormatException e) {
              synchronized (lock) {
                if (entryCount == 0 && stateOf(ZipUnpacker.this) == STATE_IDLE) {
                  setState(ZipUnpacker.this, STATE_DONE);
                }
                lock.notify();
              }
            } catch (Throwable e) {
              pipeOf(ZipUnpacker.this).setAborted(true);
              e.printStackTrace();
            }

            pipeOf(ZipUnpacker.this).setEof(true);
            close();
          }

          private void readNextEntry() throws IOException, ZipFormatException {
            ZipEntry ze = null;
            try {
              ze = zipStreamOf(ZipUnpacker.this).getNextEntry();
            } catch (IOException e) {
              throw e;
            }
            if (ze == null) {
              throw new ZipFormatException("EOF reached");
            }
            setEntryTime(ZipUnpacker.this, ze.getTime());
            if (entryTimeOf(ZipUnpacker.this) == -1) {
              setEntryTime(ZipUnpacker.this, System.currentTimeMillis());
            }
            // size == -1 if not known - very bad zip format
            setRemaining(ZipUnpacker.this, ze.getSize());
            if (remainingOf(ZipUnpacker.this) == -1) {
              entryCount = 0;
              pipeOf(ZipUnpacker.this).setAborted(true);
              throw new ZipFormatException("Unexpected zip-file format");
            }
            synchronized (lock) {
              if (stateOf(ZipUnpacker.this) == STATE_IDLE) {
                setState(ZipUnpacker.this, STATE_ACTIVE);
              }
              lock.notify();
            }
            entryCount++;

            File currentFile = entryFile(ze.getName());

            System.out.println("\n---- inflating: "
                + directoryOf(ZipUnpacker.this) + File.separatorChar
                + ze.getName() + ", size=" + ze.getSize()
                + ", compressed size=" + ze.getCompressedSize());

            extractEntry(ze, currentFile);

            while (remainingOf(ZipUnpacker.this) == 0) { // skip zero-length
              // entries
              ze = zipStreamOf(ZipUnpacker.this).getNextEntry();
              try {
                setRemaining(ZipUnpacker.this, ze.getSize());
                if (remainingOf(ZipUnpacker.this) == -1) {
                  // very bad format
                  entryCount = 0;
                  pipeOf(ZipUnpacker.this).setAborted(true);
                  throw new ZipFormatException("Unexpected zip-file format");
                }
              } catch (NullPointerException e) {
                pipeOf(ZipUnpacker.this).setEof(true);
                break;
              }

              currentFile = entryFile(ze.getName());
              System.out.println("\n---- inflating: "
                  + directoryOf(ZipUnpacker.this) + File.separatorChar
                  + ze.getName() + ", size=" + ze.getSize()
                  + ", compressed size=" + ze.getCompressedSize());

              extractEntry(ze, currentFile);
            }
            setOutput(ZipUnpacker.this, new FileOutputStream(currentFile));
            setCurrentFile(ZipUnpacker.this, currentFile);
          }

          private File entryFile(String name) throws IOException {
            String base = new File(directoryOf(ZipUnpacker.this)).getCanonicalPath();
            File f = new File(directoryOf(ZipUnpacker.this)
                + File.separatorChar + name);
            String path = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!path.equals(base) && !path.startsWith(prefix)) {
              throw new IOException("Entry is outside of target directory: <" + name + ">");
            }
            return f;
          }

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
        if (packetIndex - lastPacket != 1) {
          throw new IOException("Wrong number of packet. " + (lastPacket + 1)
              + " expected but " + packetIndex + " received");
        }
        lastPacket = packetIndex;
        int dataLen = length - headerLength;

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
      t.printStackTrace();
      pipe.setAborted(true);
      throw new IOException(t.getMessage());
    }
  }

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

  static PipeInputStream pipeOf(ZipUnpacker obj) {
    return obj.pipe;
  }

  static byte[] bufferOf(ZipUnpacker obj) {
    return obj.buffer;
  }

  static long remainingOf(ZipUnpacker obj) {
    return obj.remaining;
  }

  static ZipInputStream zipStreamOf(ZipUnpacker obj) {
    return obj.zipStream;
  }

  static FileOutputStream outputOf(ZipUnpacker obj) {
    return obj.output;
  }

  static long entryTimeOf(ZipUnpacker obj) {
    return obj.entryTime;
  }

  static File currentFileOf(ZipUnpacker obj) {
    return obj.currentFile;
  }

  static long setRemaining(ZipUnpacker obj, long val) {
    return obj.remaining = val;
  }

  static byte stateOf(ZipUnpacker obj) {
    return obj.state;
  }

  static byte setState(ZipUnpacker obj, byte val) {
    return obj.state = val;
  }

  static long setEntryTime(ZipUnpacker obj, long val) {
    return obj.entryTime = val;
  }

  static String directoryOf(ZipUnpacker obj) {
    return obj.directory;
  }

  static FileOutputStream setOutput(ZipUnpacker obj, FileOutputStream val) {
    return obj.output = val;
  }

  static File setCurrentFile(ZipUnpacker obj, File val) {
    return obj.currentFile = val;
  }

}
