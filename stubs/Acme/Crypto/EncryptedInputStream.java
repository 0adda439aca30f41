// REPLACEMENT of the outside library's Acme.Crypto.EncryptedInputStream: own code, decrypting with
// Rc4CipherNonNative (the JDK's "ARCFOUR" cipher).
package Acme.Crypto;

import java.io.IOException;
import java.io.InputStream;

/** Reads an RC4-encrypted stream and hands out the plain bytes, one for one. */
public class EncryptedInputStream extends InputStream {

  private Rc4CipherNonNative cipher;
  private InputStream in;

  public EncryptedInputStream(Rc4CipherNonNative cipher, InputStream in) {
    this.cipher = cipher;
    this.in = in;
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int n = in.read(b, off, len);
    if (n > 0) cipher.crypt(b, off, n);
    return n;
  }

  public int available() throws IOException {
    return in.available();
  }

  public void close() throws IOException {
    in.close();
  }
}
