/*
 * Command-line tool that RC4-encrypts one file into another: main reads the -file= option and the
 * optional -encrypted-file= option, and the constructor copies the source through an
 * EncryptedOutputStream keyed by getKey. When no destination is given, the output goes next to the
 * source with an .enc suffix.
 */
package com.welvibex.uploader.client;

import Acme.Crypto.EncryptedOutputStream;
import Acme.Crypto.Rc4CipherNonNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DataEncryptor
{
  private static final String FILE_OPTION = "-file=";
  private static final String ENCRYPTED_FILE_OPTION = "-encrypted-file=";
  
  public static void main(String[] params)
  {
    System.out.println("Starting data encryptor...");
    
    String inFile = null;
    String outFile = null;
    // Accepts up to two arguments in any order and ignores unrecognised ones; only the source is
    // required.
    if ((params != null) && (params.length <= 2))
      for (int i = 0; i < params.length; ++i)
      {
        if (params[i].indexOf(FILE_OPTION) == 0)
          inFile = params[i].substring(FILE_OPTION.length(), params[i].length());
        if (params[i].indexOf(ENCRYPTED_FILE_OPTION) == 0)
          outFile = params[i].substring(ENCRYPTED_FILE_OPTION.length(), params[i].length());
      }
    if ((inFile != null) && 
      (inFile.trim().length() > 0))
      new DataEncryptor(inFile, outFile);
    else
      System.out.println("Usage:\n  DataEncryptor -file=<source file> [-encrypted-file=<encrypted (destination) file>]");
    System.exit(0);
  }
  
  public DataEncryptor(String inFile, String outFile)
  {
    try
    {
      File in = new File(inFile);
      if (!in.exists()) {
        System.out.println(new StringBuffer("File '").append(inFile).append("' does not exist").toString());
        return;
      }
      if (outFile == null) {
        // For example, fw.bin becomes fw.bin.enc.
        outFile = inFile + ".enc";
      }
      File out = new File(outFile);
      // An existing destination is deleted first; otherwise its parent folders are created. For
      // "out/fw.enc" the last '/' is at 3, so "out/" is made. A backslash is searched for only
      // when there is no '/', and a separator at position 0 creates nothing.
      if (out.exists()) {
        out.delete();
      } else {
        int pos = outFile.lastIndexOf('/');
        if (pos == -1) {
          pos = outFile.lastIndexOf('\\');
        }
        if (pos > 0) {
          String path = outFile.substring(0, pos + 1);
          new File(path).mkdirs();
        }
      }
      // Try-with-resources closes both streams even when the copy fails.
      try (FileInputStream is = new FileInputStream(in);
        EncryptedOutputStream os = new EncryptedOutputStream(new Rc4CipherNonNative(getKey()), new FileOutputStream(new File(outFile))))
      {
        // Copies in 1000-byte blocks while the input reports available bytes.
        byte[] buffer = new byte[1000];
        while (is.available() > 0)
        {
          os.write(buffer, 0, is.read(buffer, 0, buffer.length));
        }
      }
    }
    catch (Exception e) {
      // Any failure is only printed; main still exits normally.
      e.printStackTrace();
    }
  }
  
  /**
   * Builds a new 8-byte RC4 key array on each call, so a caller can alter its copy without
   * affecting others.
   */
  public static byte[] getKey() {
    // placeholder RC4 key bytes
    byte[] result = new byte[8];
    result[0] = 0;
    result[1] = 0;
    result[2] = 0;
    result[3] = 0;
    result[4] = 0;
    result[5] = 0;
    result[6] = 0;
    result[7] = 0;
    return result;
  }
}
