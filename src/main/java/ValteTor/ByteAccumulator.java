package ValteTor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Growing byte array, read back as bytes or as text in a set charset
 * (UTF-8 by default).
 */
class ByteAccumulator extends ByteArrayOutputStream {
  private String charset = "UTF-8";

  public void append(byte b) {
    write(b);
  }

  public void appendByte(int b) {
    write(b);
  }

  /**
   * Appends the low 8 bits of {@code c}.
   */
  public void appendChar(char c) {
    write(c);
  }

  public void append(byte[] data) {
    write(data, 0, data.length);
  }

  public void appendAll(byte[] data) {
    append(data);
  }

  public void appendRange(byte[] data, int offset, int length) {
    write(data, offset, length);
  }

  /**
   * Returns {@code length} bytes from {@code offset}, fewer at the end.
   */
  public byte[] getRange(int offset, int length) {
    return CertUtils.copyRange(buf, offset, Math.min(length, count - offset));
  }

  /**
   * Sets the charset of the text; "" keeps UTF-8.
   */
  public void setCharset(String charset) {
    this.charset = (charset == null || charset.length() == 0) ? "UTF-8" : charset;
  }

  /**
   * Returns the bytes as text in the charset.
   */
  public String getString() {
    try {
      return new String(buf, 0, count, charset);
    }
    catch (UnsupportedEncodingException e) {
      throw new ClientException(e);
    }
  }

  @Override
  public String toString() {
    return getString();
  }

  /**
   * Whether {@code hash} is the MD5 digest of {@code data}, raw or in hex.
   */
  public static boolean matchesDigest(byte[] data, byte[] hash) {
    try {
      return MessageDigest.isEqual(MessageDigest.getInstance("MD5").digest(data),
          CertUtils.normalizeThumbprint(hash));
    }
    catch (NoSuchAlgorithmException e) {
      throw new ClientException(e);
    }
  }
}
