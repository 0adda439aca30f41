/*
 * Turns the contents of an encrypted zip into a sequence of upload packets, one per nextPacket
 * call, all built in one shared buffer whose valid length getPacketLength reports. The first
 * packet holds the number of entries named .zip, .sh or .bat and the total packet count. Then, for
 * each such entry in name order, a header packet with its name and chunk count is followed by data
 * chunks of up to chunkSize bytes. A final packet holding -1 marks the end. Other entries are kept
 * for findEntry but are never sent.
 */
package com.welvibex.uploader.client;

import com.welvibex.uploader.common.util.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class ZipUploadStream
{
  private static final String ZIP_EXTENSION = ".zip";
  private static final String SH_EXTENSION = ".sh";
  private static final String BAT_EXTENSION = ".bat";
  
  private byte[] buffer;
  /**
   * Holds all entries sorted by name; currentEntry indexes into it.
   */
  private Vector entries;
  private InputStream entryStream;
  /**
   * Is -2 until the opening packet is built, -1 before the first entry, and then the index of the
   * entry being sent.
   */
  private int currentEntry;
  private int archiveCount;
  private int chunkSize;
  private int packetLength;
  /**
   * Position of the current entry among the sent entries, starting at 0; it is written into every
   * packet of that entry.
   */
  private int entryIndex;
  /**
   * Is 0 in an entry's header packet, then 1, 2, ... for its data chunks.
   */
  private int chunkIndex;
  private EncryptedZipReader source;
  public static int instanceCount;
  
  public ZipUploadStream(EncryptedZipReader source, int chunkSize)
    throws ZipException, IOException
  {
    this.source = source;
    entries = new Vector();
    currentEntry = -2;
    archiveCount = 0;
    
    ZipEntry[] entries = source.listEntries();
    for (int i = 0; i < entries.length; ++i)
    {
      ZipEntry entry = entries[i];
      this.entries.add(entry);
      String name = entry.getName().toLowerCase();
      if ((name.endsWith(ZIP_EXTENSION)) || (name.endsWith(SH_EXTENSION)) || (name.endsWith(BAT_EXTENSION))) {
        ++archiveCount;
      }
    }
    
    // Sorts by name, with nulls first and non-ZipEntry items before ZipEntry ones, so packets
    // follow name order.
    Collections.sort(this.entries, new Comparator()
    {
      public int compare(Object arg0, Object arg1) {
        if (arg0 == null)
        {
          return arg1 != null ? -1 : 0;
        }
        if (arg1 == null)
        {
          return 1;
        }
        if (!(arg0 instanceof ZipEntry))
        {
          if ((arg1 instanceof ZipEntry))
          {
            return -1;
          }
          return 0;
        }
        if (!(arg1 instanceof ZipEntry))
        {
          return 1;
        }
        ZipEntry entry1 = (ZipEntry)arg0;
        ZipEntry entry2 = (ZipEntry)arg1;
        return entry1.getName().compareTo(entry2.getName());
      }
    });
    // The 12 extra bytes hold the data packet header: entry index, chunk index and payload length.
    buffer = new byte[chunkSize + 12];
    this.chunkSize = chunkSize;
    entryIndex = -1;
    packetLength = 0;
  }
  
  public int getPacketLength() {
    return packetLength;
  }
  
  public byte[] nextPacket() throws IOException
  {
    if (currentEntry == -2) {
      entryStream = null;
      currentEntry = -1;
      ByteCodec.writeInt(archiveCount, buffer, 0);
      ByteCodec.writeInt(countPackets(), buffer, 4);
      packetLength = 8;
    } else if (entryStream != null) {
      int actualLen = 12;
      int curLen = 0;
      // Fills the buffer from offset 12 while the stream reports available bytes, stopping when
      // the buffer is full or the stream ends.
      while ((entryStream.available() > 0) && (actualLen < buffer.length)) {
        curLen = entryStream.read(buffer, actualLen, buffer.length - actualLen);
        if (curLen == -1) {
          break;
        }
        actualLen += curLen;
      }
      // When nothing was read the entry is finished, so this call returns the next entry's header
      // or the end marker instead.
      if (actualLen == 12) {
        advanceEntry();
      } else {
        ByteCodec.writeInt(entryIndex, buffer, 0);
        ++chunkIndex;
        ByteCodec.writeInt(chunkIndex, buffer, 4);
        ByteCodec.writeInt(actualLen - 12, buffer, 8);
        packetLength = actualLen;
      }
    } else {
      advanceEntry();
    }
    // The same array is returned every time and overwritten by the next call, so callers must use
    // it before calling again.
    return buffer;
  }
  
  /**
   * Returns the index of the first .zip, .sh or .bat entry after curIndex (from 0 when curIndex is
   * negative), or a value of at least entries.size() when none is left.
   */
  private int nextArchiveIndex(int curIndex) {
    if (curIndex < 0)
    {
      curIndex = 0;
    }
    else
    {
      ++curIndex;
    }
    if (curIndex >= entries.size()) {
      return curIndex;
    }
    
    String fileName = ((ZipEntry)entries.get(curIndex)).getName().toLowerCase();
    while ((!fileName.endsWith(ZIP_EXTENSION)) && (!fileName.endsWith(SH_EXTENSION)) && (!fileName.endsWith(BAT_EXTENSION)))
    {
      ++curIndex;
      if (curIndex >= entries.size()) {
        return curIndex;
      }
      fileName = ((ZipEntry)entries.get(curIndex)).getName().toLowerCase();
    }
    return curIndex;
  }
  
  /**
   * Moves to the next uploadable entry and builds its header packet; when none remains, it writes
   * the 4-byte -1 marker and returns false.
   */
  public boolean advanceEntry() throws IOException
  {
    currentEntry = nextArchiveIndex(currentEntry);
    if (currentEntry >= entries.size())
    {
      ByteCodec.writeInt(-1, buffer, 0);
      packetLength = 4;
      closeEntryStream();
      return false;
    }
    
    ZipEntry entry = (ZipEntry)entries.get(currentEntry);
    String entryName = entry.getName();
    // Directory names get a trailing '/', and other names lose one trailing '/' or '\'.
    if (entry.isDirectory()) {
      if (entryName.charAt(entryName.length() - 1) != '/')
        entryName = entryName + '/';
    }
    else if ((entryName.charAt(entryName.length() - 1) == '/') || (entryName.charAt(entryName.length() - 1) == '\\')) {
      entryName = entryName.substring(0, entryName.length() - 1);
    }
    byte[] fileNameBytes = entryName.getBytes("UTF-8");
    
    // Header layout: entry index at 0, chunk index 0 at 4, a type byte at 8 that differs for .zip
    // names, chunk count at 9, name length at 13, and the UTF-8 name from 17.
    int actualLen = 17 + fileNameBytes.length;
    
    if (entryName.toLowerCase().endsWith(ZIP_EXTENSION)) {
      buffer[8] = 3;
      ByteCodec.writeInt(0, buffer, 17 + fileNameBytes.length);
    } else {
      buffer[8] = 9;
    }
    
    entryStream = source.getEntryStream(entry);
    ++entryIndex;
    chunkIndex = 0;
    System.arraycopy(fileNameBytes, 0, buffer, 17, fileNameBytes.length);
    ByteCodec.writeInt(entryIndex, buffer, 0);
    ByteCodec.writeInt(chunkIndex, buffer, 4);
    
    // The chunk count includes this header packet: a size of 2500 with chunkSize 1000 gives 2,
    // plus 1 for the remainder, plus 1, for a total of 4.
    long size = entry.getSize();
    int chunkNum = (int)(size / chunkSize);
    if (size % chunkSize > 0L)
      ++chunkNum;
    ++chunkNum;
    ByteCodec.writeInt(chunkNum, buffer, 9);
    ByteCodec.writeInt(fileNameBytes.length, buffer, 13);
    packetLength = actualLen;
    return true;
  }
  
  /**
   * Errors on close are ignored.
   */
  public void closeEntryStream() throws IOException {
    if (entryStream != null)
      try {
        entryStream.close();
      }
      catch (IOException e) {}
  }
  
  /**
   * Uses the same per-entry count as advanceEntry, plus 1: with chunkSize 1000 and uploadable
   * entries of 2500 and 1000 bytes, the total is 1 + 4 + 2 = 7.
   */
  public int countPackets()
  {
    int packetNum = 1;
    for (int j = nextArchiveIndex(-1); j < entries.size(); j = nextArchiveIndex(j))
    {
      long size = ((ZipEntry)entries.get(j)).getSize();
      packetNum += (int)(size / chunkSize);
      if (size % chunkSize > 0L)
        ++packetNum;
      ++packetNum;
    }
    return packetNum;
  }
  
  /**
   * Does a case-insensitive suffix match over all entries, not only uploadable ones, and returns
   * the first match in name order or null.
   */
  public ZipEntry findEntry(String fileName) {
    fileName = fileName.toLowerCase();
    for (int i = 0; i < entries.size(); ++i) {
      ZipEntry entry = (ZipEntry)entries.get(i);
      if (entry.getName().toLowerCase().endsWith(fileName)) {
        return entry;
      }
    }
    
    return null;
  }
}
