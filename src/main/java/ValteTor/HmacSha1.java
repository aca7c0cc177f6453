/*
 * Specializes AbstractHmac by handing it the standard JCA algorithm name HmacSHA1 and the key.
 */
package ValteTor;

import java.security.GeneralSecurityException;

/**
 * HMAC-SHA1.
 */
class HmacSha1 extends AbstractHmac {

  public HmacSha1(byte[] key) throws GeneralSecurityException {
    super("HmacSHA1", key);
  }
}
