package ValteTor;

import java.util.zip.CRC32;

/**
 * CRC-32 checksum of a sequence of bytes.
 */
class Crc32Checksum {
  private CRC32 crc = new CRC32();

  /**
   * Adds a byte (the low 8 bits of {@code b}) to the checksum.
   */
  public void update(int b) {
    crc.update(b);
  }

  /**
   * Returns the checksum of the bytes added so far.
   */
  public long getValue() {
    return crc.getValue();
  }
}
