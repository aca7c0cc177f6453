package ValteTor;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Root class for implementing hash algorithms.
 */
abstract class HashAlgorithm implements CipherEngine {
  
  // Properties common to all hash algorithms
  protected int     digestLength  = 0;
  protected byte digest[] = new byte[0];
  protected int     bufferLength  = 0;
  
  // Abstract methods, must be implemented in subclasses
  protected abstract void update(byte[] input, int offset, int length)
    throws CryptoException;

  protected abstract byte[] finish() throws CryptoException;

  public abstract void reset() throws CryptoException;

  
  // Instantiate specific subclass
  public static HashAlgorithm getInstance(String algorithmName)
    throws CryptoException 
  {
    // Names are matched exactly and case-sensitively; anything other than SHA1 or MD5 throws.
    if (algorithmName.equals("SHA1")) 
      return new Sha1Hash();
    else if (algorithmName.equals("MD5"))
      return new Md5Hash();
    
    throw new CryptoException("Hash algorithm " + algorithmName + " is not supported.");
  }
  
  // Return the  hash algorithm's digest length
  public int getDigestLength() {
    return digestLength;
  }
  
  /**
   * Returns the internal array, not a copy; it stays empty until a finishing call stores a digest.
   */
  public byte[] getDigest() {
    return digest;
  }
  
  // Hash input and copy to output buffer
  public int updateAndCopy(byte[] inputBuffer, int index, int length, byte[] outputBuffer, int outIndex)
    throws CryptoException 
  {
    // Input is hashed and then copied unchanged; the returned count always equals length.
    update(inputBuffer, index, length);
    System.arraycopy(inputBuffer, index, outputBuffer, outIndex, length);
    return length;
  }
    
  // Hash input, finish the digest and return a copy of the input
  public byte[] updateAndReturn(byte[] input, int offset, int length)
    throws CryptoException
  {
    // No reset first, so bytes from earlier updates are included in the stored digest.
    update(input, offset, length);
    digest = finish();
    byte output[] = new byte[length];
    System.arraycopy(input, offset, output, 0, length);
    return output;
  }
    
  // Hash input and return the result in a byte array
  public byte[] digest(byte input[])
    throws CryptoException 
  {
    return this.digestRange(input, 0, input.length);
  }
  
  // Hash input and return the result in a byte array
  public byte[] digestRange(byte[] input, int offset, int length)
    throws CryptoException 
  {
    // Reset first so any earlier partial updates are discarded.
    reset();
    update(input, offset, length);
    digest = finish();
    // A clone is returned so callers cannot alter the stored digest.
    return (byte[])digest.clone();
  }

  // Hash input and return the result in a byte array
  public byte[] digestStream(InputStream input)
    throws CryptoException, IOException 
  {
    reset();
    byte readArray[] = new byte[32768];
    int length;
    // The loop stops on a read of 0 as well as on end of stream (-1).
    while ((length = input.read(readArray, 0, readArray.length)) > 0) {
      update(readArray, 0, length); // Hash
    }
    digest = finish();
    return (byte[])digest.clone();
  }

}
