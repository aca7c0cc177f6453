/*
 * Specializes AbstractHmac by handing it the standard JCA algorithm name HmacMD5 and the key.
 */
package ValteTor;

import java.security.GeneralSecurityException;

/**
 * HMAC-MD5.
 */
class HmacMd5 extends AbstractHmac {

  public HmacMd5(byte[] key) throws GeneralSecurityException {
    super("HmacMD5", key);
  }
}
