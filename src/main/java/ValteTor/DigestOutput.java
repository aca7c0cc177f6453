package ValteTor;

import java.security.SecureRandom;

/** 
 * Static helpers around digests: the finished digest of a hash
 * algorithm and random bytes.
 * 
 */
class DigestOutput
{

	// Private fields
	private static final SecureRandom random = new SecureRandom();

	/** 
	 * Returns the finished digest of the hash algorithm.
	 * 
	 * @param hash hash algorithm                   
	 * @return digest bytes                   
	 */
	static byte[] finish(HashAlgorithm hash)
	{
		return (byte[])hash.getDigest().clone();
	}

	/** 
	 * Returns the given number of random bytes.
	 * 
	 * @param length number of bytes                   
	 * @return random bytes                   
	 */
	static byte[] randomBytes(int length)
	{
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

}
