// REPLACEMENT of the outside library's Acme.Crypto.Rc4CipherNonNative: own code, the RC4 work is
// handed on to the JDK's "ARCFOUR" cipher.
package Acme.Crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 key stream for one stream: encrypting and decrypting are the same operation, and each call
 * continues the key stream where the previous one stopped.
 */
public class Rc4CipherNonNative {

  private Cipher cipher;

  public Rc4CipherNonNative(byte[] key) {
    try {
      cipher = Cipher.getInstance("ARCFOUR");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("RC4 is not available: " + e.getMessage(), e);
    }
  }

  /** En- or decrypts <code>length</code> bytes of <code>buffer</code> at <code>offset</code> in place. */
  void crypt(byte[] buffer, int offset, int length) {
    try {
      cipher.update(buffer, offset, length, buffer, offset);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
