/*
 * Derives key and IV bytes from a password and salt in the PKCS #12 style. Both inputs are
 * repeated to whole 64-byte blocks and hashed after a diversifier block, and the digests are
 * iterated and concatenated until enough bytes exist. Set the algorithm, password and salt first,
 * then call deriveKey or deriveIv.
 */
package ValteTor;

import java.io.UnsupportedEncodingException;

public class Pkcs12KeyDeriver {
   private String hashAlgorithm = "MD5";

   private String password = "";

   private byte[] salt = new byte[0];

   public Pkcs12KeyDeriver () {
   }

   public void setHashAlgorithm(String algorithm) {
      hashAlgorithm = algorithm;
   }

   public void setPassword(String newpassword) {
      password = newpassword;
   }

   public void setSalt(byte[] newsalt) {
      salt = newsalt;
   }

   public byte[] deriveKey(int iterationCount, int length)
      throws CryptoException, UnsupportedEncodingException {

      // The 64-byte diversifier is all 1s for key bytes and all 2s for the IV, so the same
      // password and salt give different output for each.
      byte[] id = new byte[64];

      for (int i = 0; i < 64; i++) {
         id[i] = 1;
      }

      return deriveBytes(iterationCount, id, length);
   }

   public byte[] deriveIv(int iterationCount, int length)
      throws CryptoException, UnsupportedEncodingException {

      byte[] id = new byte[64];

      for (int i = 0; i < 64; i++) {
         id[i] = 2;
      }

      return deriveBytes(iterationCount, id, length);
   }

   private byte[] deriveBytes(int iterationCount,
                              byte[] id, int length)
      throws CryptoException, UnsupportedEncodingException {

      HashAlgorithm hash =
         HashAlgorithm.getInstance(hashAlgorithm);
      int hashLength = hash.getDigestLength() / 8;

      // Create actual salt value.
      byte[] sourceSalt = null;
      if (salt == null || salt.length == 0) {
         sourceSalt = ByteUtils.EMPTY_BYTES;
      }
      else {
         // Salt should be long enough to fill a 64 byte block.
         sourceSalt = new byte[64 * (int) Math.ceil(((double) salt.length / (double) 64))];
         for (int i = 0; i < sourceSalt.length; i++) {
            sourceSalt[i] = salt[i % (salt.length)];
         }
      }

      // Create actual password bytes.
      byte[] sourcePassword = null;
      byte[] utf16Password = toUtf16Password();
      if (utf16Password == null || utf16Password.length == 0) {
         sourcePassword = ByteUtils.EMPTY_BYTES;
      }
      else {
         // Password should be long enough to fill a 64 byte block.
         sourcePassword = new byte[64 * (int) Math.ceil(((double) utf16Password.length / (double) 64))];
         for (int i = 0; i < sourcePassword.length; i++) {
            sourcePassword[i] = utf16Password[i % (utf16Password.length)];
         }
      }

      // Combine salt and password to build I.
      ByteAccumulator accum = new ByteAccumulator();
      accum.append(sourceSalt);
      accum.append(sourcePassword);
      byte[] i = accum.toByteArray();

      // Calculate the number of block iterations required
      // to generate enough bytes.
      int numBlocks = (int) Math.ceil((double) length / (double) hashLength);

      // Run multiple iterations to create enough bytes.
      byte[] blockData = ByteUtils.EMPTY_BYTES;
      for (int t = 0; t < numBlocks; t++) {
         hash.reset();

         // Perform hashing.
         hash.updateAndCopy(id, 0, id.length, id, 0);

         // Hash I.
         hash.updateAndReturn(i, 0, i.length);

         byte[] A  = DigestOutput.finish(hash);

         // A is hashed iterationCount - 1 more times, so an iteration count of 0 or 1 keeps the
         // first digest.
         for (int iter = 1; iter < iterationCount; iter++) {
            hash.reset();
            A = hash.digest(A);
         }

         // Create B value.
         byte[] B  = new byte[64];

         for (int n = 0; n < B.length; n++) {
            B[n] = A[n % A.length];
         }

         // Adjust values of I.
         for (int j = 0; j < i.length / 64; j++) {
            int C = 1;

            for (int n = 63; n >= 0; n--) {
               C += (i[(j * 64) + n] & 0xff) + (B[n] & 0xff);
               i[(j * 64) + n] = (byte) C;
               C = C >> 8;
            }
         }

         // Appends this round's digest, so blockData grows by one digest per round; for example,
         // length 24 with hashLength 20 takes 2 rounds, and the first 24 of 40 bytes are returned.
         byte[] sourceBlockData = CertUtils.copyBytes(blockData);
         byte[] sourceA = A;

         blockData = new byte[sourceBlockData.length + sourceA.length];
         System.arraycopy(sourceBlockData, 0, blockData, 0, sourceBlockData.length);
         System.arraycopy(sourceA, 0, blockData, sourceBlockData.length, sourceA.length);
      }

      // Resultant key is the first 'length' bytes of the block data.
      ByteAccumulator baccum = new ByteAccumulator();
      baccum.append(blockData);

      return baccum.getRange(0, length);
   }

   private byte[] toUtf16Password()
      throws UnsupportedEncodingException{

      if (password.length() == 0) {
         return ByteUtils.EMPTY_BYTES;
      }

      // The two bytes after the UTF-16BE text stay zero, so a password of n characters gives 2n +
      // 2 bytes ending in a 16-bit zero terminator.
      byte[] output = new byte[(password.length() + 1) * 2];

      byte[] passwordUtf16 = password.getBytes("UTF-16BE");

      System.arraycopy(passwordUtf16, 0, output, 0, passwordUtf16.length);

      return output;
   }
}
