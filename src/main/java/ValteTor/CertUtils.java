package ValteTor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Vector;

/**
 * Static byte and text helpers: copies, charset conversions, hex, PEM,
 * little-endian numbers and certificate thumbprints.
 */
class CertUtils {

  /**
   * Returns a copy of {@code data}; an empty array for null.
   */
  public static byte[] copyBytes(byte[] data) {
    return (data == null) ? new byte[0] : (byte[]) data.clone();
  }

  /**
   * Returns a copy of {@code length} bytes of {@code data} from {@code offset}.
   */
  public static byte[] copyRange(byte[] data, int offset, int length) {
    byte[] result = new byte[length];
    System.arraycopy(data, offset, result, 0, length);
    return result;
  }

  /**
   * Returns the UTF-8 bytes of a string.
   */
  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Returns the string of UTF-8 bytes.
   */
  public static String toText(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }

  /**
   * Returns the UTF-8 bytes of a string.
   */
  public static byte[] encode(String text) {
    return toBytes(text);
  }

  /**
   * Returns one byte per char (ISO-8859-1).
   */
  public static byte[] stringToBytes(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * Returns one char per byte (ISO-8859-1).
   */
  public static String bytesToString(byte[] data) {
    return new String(data, StandardCharsets.ISO_8859_1);
  }

  /**
   * Returns one char per byte (ISO-8859-1) of {@code length} bytes from
   * {@code offset}.
   */
  public static String rangeToString(byte[] data, int offset, int length) {
    return new String(data, offset, length, StandardCharsets.ISO_8859_1);
  }

  /**
   * Returns the US-ASCII bytes of a string.
   */
  public static byte[] asciiBytes(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Returns the bytes of a string in the named charset.
   */
  public static byte[] encodeCharset(String text, String charset) {
    return text.getBytes(Charset.forName(charset));
  }

  /**
   * Returns the string of bytes in the named charset.
   */
  public static String decodeCharset(byte[] data, String charset) {
    return new String(data, Charset.forName(charset));
  }

  /**
   * Returns the {@code nbytes} low bytes of {@code value} as hex digits,
   * most significant first.
   */
  public static String toHex(long value, int nbytes, boolean uppercase) {
    String digits = uppercase ? "0123456789ABCDEF" : "0123456789abcdef";
    char[] result = new char[2 * nbytes];
    for (int i = result.length - 1; i >= 0; i--) {
      result[i] = digits.charAt((int) (value & 0x0f));
      value >>>= 4;
    }
    return new String(result);
  }

  /**
   * Parses a hexadecimal number (such as a CRC-32 value).
   */
  public static long parseLongValue(String text) {
    return Long.parseLong(text.trim(), 16);
  }

  /**
   * Splits {@code text} at each {@code delimiter}, trimming the parts if
   * {@code trim} is set.
   */
  public static String[] split(String text, String delimiter, boolean trim) {
    Vector parts = new Vector();
    int start = 0;
    int pos;
    while ((pos = text.indexOf(delimiter, start)) != -1) {
      parts.addElement(text.substring(start, pos));
      start = pos + delimiter.length();
    }
    parts.addElement(text.substring(start));

    String[] result = new String[parts.size()];
    for (int i = 0; i < result.length; i++) {
      String part = (String) parts.elementAt(i);
      result[i] = trim ? part.trim() : part;
    }
    return result;
  }

  /**
   * Compares two strings ignoring case.
   */
  public static boolean textEquals(String a, String b) {
    return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
  }

  /**
   * Returns {@code data} in PEM form under the given label.
   */
  public static byte[] encodePem(byte[] data, String label) {
    String body = Base64.getMimeEncoder(64, new byte[] { 13, 10 }).encodeToString(data);
    return asciiBytes("-----BEGIN " + label + "-----\r\n" + body +
        "\r\n-----END " + label + "-----\r\n");
  }

  /**
   * Writes the {@code nbytes} low bytes of {@code value} little-endian.
   */
  public static void putLong(long value, byte[] buf, int offset, int nbytes) {
    for (int i = 0; i < nbytes; i++)
      buf[offset + i] = (byte) (value >>> (8 * i));
  }

  /**
   * Reads a little-endian value of {@code nbytes} bytes.
   */
  public static long getLong(byte[] buf, int offset, int nbytes) {
    long value = 0;
    for (int i = 0; i < nbytes; i++)
      value |= (long) (buf[offset + i] & 0xff) << (8 * i);
    return value;
  }

  /**
   * Returns a thumbprint as raw bytes: one given as hex text (with optional
   * ' ' or ':' separators) is decoded, a raw one is copied.
   */
  public static byte[] normalizeThumbprint(byte[] thumbprint) {
    if (thumbprint == null)
      return new byte[0];

    StringBuffer hex = new StringBuffer();
    for (int i = 0; i < thumbprint.length; i++) {
      char c = (char) (thumbprint[i] & 0xff);
      if (Character.digit(c, 16) != -1)
        hex.append(c);
      else if (c != ' ' && c != ':')
        return copyBytes(thumbprint);
    }
    // hex text of a 16-byte (MD5) or longer digest
    if (hex.length() < 32 || hex.length() % 2 != 0)
      return copyBytes(thumbprint);

    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++)
      result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return result;
  }

  /**
   * Whether {@code thumbprint} is the SHA-1 digest of {@code data}, raw or in hex.
   */
  public static boolean matchesThumbprint(byte[] data, byte[] thumbprint) {
    try {
      return MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(data),
          normalizeThumbprint(thumbprint));
    }
    catch (NoSuchAlgorithmException e) {
      throw new ClientException(e);
    }
  }
}
