package ValteTor;

/**
 * Byte array constants.
 */
class ByteUtils {
  public static final byte[] EMPTY_BYTES = new byte[0];
}
