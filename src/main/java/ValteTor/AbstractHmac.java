package ValteTor;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC (RFC 2104) of a stream under a key, with the given JCE algorithm.
 */
abstract class AbstractHmac {
  private Mac mac;

  protected AbstractHmac(String algorithm, byte[] key)
      throws GeneralSecurityException {
    mac = Mac.getInstance(algorithm);
    // An empty key pads to the same block as a single zero byte.
    if (key == null || key.length == 0)
      key = new byte[1];
    mac.init(new SecretKeySpec(key, algorithm));
  }

  /**
   * Reads {@code input} to its end and returns its HMAC.
   */
  public byte[] compute(InputStream input) throws IOException {
    mac.reset();
    byte[] buffer = new byte[2048];
    int length;
    while ((length = input.read(buffer)) != -1)
      mac.update(buffer, 0, length);
    return mac.doFinal();
  }
}
