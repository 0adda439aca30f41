package com.welvibex.uploader.client;

import Acme.Crypto.EncryptedInputStream;
import Acme.Crypto.Rc4CipherNonNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Simple wrapper around the java {@link ZipInputStream}
   that just makes reading encrypted zip files simpler
 * 
 */
public final class EncryptedZipReader  {

  /** Flag to say whether the file we're reading is encrypted or not */
  private boolean encrypted;
  
  /**
   * Fixed at construction; every reopen reads this same path again.
   */
  private File file;

  /**
   * One shared stream. The streams handed out by getEntryStream are this object, so fetching
   * another entry or listing moves the earlier caller's position.
   */
  private ZipInputStream zipStream;

  /**
   * Opening happens here, so a missing or unreadable file fails at construction instead of on
   * first use.
   */
  public EncryptedZipReader(File file) throws IOException {
    this.file= file;
    // This will prime us ready for action and also
    // ensure that an exception gets thrown if the file isn't valid
    this.reopen();
  }
  
  public File getFile() {
    return this.file;
  }
  
  /**
   *  Get an {@link InputStream}
   *  that lets you read the contents of the specified {@link ZipEntry} referenced by the specified file
     @param  entry   the {@link ZipEntry} to read
     @return an {@link InputStream} whose {@link #read} methods will return the data of
     *  the entry. You should not call any more methods on this ZipReader
   */
  public InputStream getEntryStream(ZipEntry entry) throws IOException {
  	// A null entry gives null, the same result as an entry name that is absent.
  	if (entry == null) return null;
    return getEntryStream(entry.getName());
  }
  
  /**
   *  Get an {@link InputStream}
   * that lets you read the contents of an entry
     @param  entryName   the name of the entry to read
     @return an {@link InputStream} whose {@link #read} methods will return the data of
   *  the entry. You should not call any more methods on this ZipReader
   */
  public InputStream getEntryStream(String entryName) throws IOException {
    // To optimise this, we try just moving the input stream forwards until we find the
    // file we want
    // If we don't find it, reopen the stream and do the same thing
    // If that fails, the file doesn't exist
    try {
      // Optimistically try the current stream
      if (this.zipStream != null) {
        // Scans forward from the current position only. An entry that lies before it is not seen
        // on this pass, and the full rescan below finds it.
        ZipEntry entry= null;
        do {
          entry= zipStream.getNextEntry();
          if ((entry != null) && (entry.getName().equals(entryName))) {
            // Found it. return now
            return this.zipStream;
          }
        } while (entry != null);
      }
    }
    catch (IOException e1) {
      // It failed spectacularly - there's something weird with the current stream
      // Reopen it and drop into the secondary attempt
    }
    // Try it again
    this.reopen();
    // Full scan from the start of the archive. On return the stream sits at the start of the
    // entry's data. If nothing matches, the stream is left at the end and null is returned.
    ZipEntry entry= null;
    do {
      entry= zipStream.getNextEntry();
      if ((entry != null) && (entry.getName().equals(entryName))) {
        // Found it. return now
        return this.zipStream;
      }
    } while (entry != null);
    // The entryname isn't there
    // return null
    return null;
  }
  
  /**
   * Reopen the stream. Which involves closing the current stream (if there is one), examining,
   * then creating a new
   */
  private void reopen() throws IOException {
    // Close errors are ignored so that a fresh stream can always be opened.
    if (this.zipStream != null) {
      try {
        this.zipStream.close();
      }
      catch (IOException e) {
        // This can legitimatly happen if the underlying file changed and the ZipInputStream doesn't recover
        // just ignore
      }
    }
    // Try and open as an unencrypted file first then with
    // the encrypted stream
    try {
      // Create the ZipFile from the probably existing input file
      // This is ONLY to find out (safely) if the existing input file is unencrypted ot not
      // if it is this will construct successfully
      ZipFile zipFile= new ZipFile(this.file);
      // In order for the construction (above) of this file to have to read it (dur to the delayed reading
      // of entries and stuff in the ZipFile)
      // Do a really easy call at random - let's see if we blow up
      zipFile.size();
      // The ZipFile is only a probe and is closed at once; reading is always done through a new
      // ZipInputStream.
      zipFile.close();
      // If we get to here, everything now looks fine
      zipStream= new ZipInputStream(new FileInputStream(this.file));
      // Only a ZipException switches to the encrypted path. Other IOExceptions, such as a missing
      // file, propagate to the caller.
      this.encrypted= false;
    }
    catch (ZipException ze) {
      // Failed to read it as a zip file
      // so try it as an encrypted file
      EncryptedInputStream eis= new EncryptedInputStream(new Rc4CipherNonNative(DataEncryptor.getKey()), new FileInputStream(this.file));
      // The same key as DataEncryptor is used, so files written by it can be read here.
      zipStream= new ZipInputStream(eis);
      this.encrypted= true;
    }
  }

  /**
   * Identifies whether the zip file that we're reading is encrypted
   * @return <code>true</code>  if the file is encrypted. Otherwise <code>false</code>
   */
  public boolean isEncrypted() {
    return encrypted;
  }
  
  /** Close the stream */
  public void close() {
    // The field is not cleared. A later getEntryStream call hits an IOException on the closed
    // stream, which it catches, then reopens, so the reader stays usable.
    if (this.zipStream != null) {
      try {
        this.zipStream.close();
      }
      catch (IOException e) {
        /*
         * This can legitimatly happen if the underlying file changed and the
         * ZipInputStream doesn't recover just ignore
         */
      }
    }
  }

  /** 
   * List all of the {@link ZipEntry}s stored in the zip file
   * @return an array of all of the {@link ZipEntry}s in the file
   */
  public ZipEntry[] listEntries() throws IOException {
    // Always reopen because we just want to list all of the entries from the start
    this.reopen();

    // Listing rewinds first and leaves the stream at the end, so the next getEntryStream call
    // always reopens.
    List list= new ArrayList();
    ZipEntry entry= null;
    do {
      entry= zipStream.getNextEntry();
      if (entry != null) {
        list.add(entry);
      }
    } while (entry != null);
    return (ZipEntry[]) list.toArray(new ZipEntry[list.size()]);
  }
}
