package ValteTor;

/**
 * Reverses the bit order of 16-bit values with a lookup table
 * of bit-reversed nibbles.
 */
class BitReverse16Table {
   private static byte[] nibbleTable = null;

   public static short reverse16(int x){
      // x must lie in 0..0xFFFF, because the top nibble is indexed by x >> 12 without a mask.
      // Example: 0x0001 gives 0x8000.
      return (short)(nibbleTable[x & 15] << 12 |
                     nibbleTable[(x >> 4) & 15] << 8 |
                     nibbleTable[(x >> 8) & 15] << 4 |
                     nibbleTable[x >> 12] & 15);
   }

   static {
      nibbleTable = new byte[16];

      // reversed values of the nibbles 0..3; the other entries add
      // the reversed value of their two high bits.
      nibbleTable[0] = 0x0;
      nibbleTable[1] = 0x8;
      nibbleTable[2] = 0x4;
      nibbleTable[3] = 0xc;

      for(int i=0; i<4;i++){
         // Setting bit 2 adds 2 to the reversed value, bit 3 adds 1, both add 3. Example: 5 (0101)
         // is table[1] + 2 = 0xa (1010).
         nibbleTable[i+4]  = (byte)(( nibbleTable[i] + 2 ) & 0xf); // modulo 16
         nibbleTable[i+8]  = (byte)(( nibbleTable[i] + 1 ) & 0xf); // modulo 16
         nibbleTable[i+12] = (byte)(( nibbleTable[i] + 3 ) & 0xf); // modulo 16
      }
   }
}
