// REPLACEMENT of the outside library's Acme.Crypto.EncryptedOutputStream: own code, encrypting with
// Rc4CipherNonNative (the JDK's "ARCFOUR" cipher).
package Acme.Crypto;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the RC4-encrypted form of the bytes given, one for one. */
public class EncryptedOutputStream extends OutputStream {

  private Rc4CipherNonNative cipher;
  private OutputStream out;

  public EncryptedOutputStream(Rc4CipherNonNative cipher, OutputStream out) {
    this.cipher = cipher;
    this.out = out;
  }

  public void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    byte[] data = new byte[len];
    System.arraycopy(b, off, data, 0, len);
    cipher.crypt(data, 0, len);
    out.write(data, 0, len);
  }

  public void flush() throws IOException {
    out.flush();
  }

  public void close() throws IOException {
    out.close();
  }
}
