package ValteTor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * The SHA-1 hash algorithm, computed by the JDK.
 * 
 */
class Sha1Hash extends HashAlgorithm
{

	// Private fields
	private MessageDigest md;

	// Initializers
	/** 
	 * Constructor for class Sha1Hash
	 * 
	 * @exception CryptoException SHA-1 is not available                   
	 */
	public Sha1Hash() throws CryptoException
	{
		try
		{
			md = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException ex)
		{
			// The checked JDK exception becomes a CryptoException, so the constructor throws only
			// the type it declares.
			throw new CryptoException(ClientException.describe(ex));
		}
		// digestLength is counted in bits. SHA-1 gives 20 bytes, and 20 × 8 = 160.
		digestLength = 160;
	}

	/** 
	 * Hashes the given bytes.
	 * 
	 * @param input input bytes                   
	 * @param offset offset in input                   
	 * @param length number of bytes                   
	 */
	protected void update(byte[] input, int offset, int length)
	{
		md.update(input, offset, length);
	}

	/** 
	 * Finishes the digest.
	 * 
	 * @return digest bytes                   
	 */
	protected byte[] finish()
	{
		// MessageDigest.digest() also resets md, so the next update starts a fresh hash without
		// calling reset.
		return md.digest();
	}

	/** 
	 * Resets the digest.
	 * 
	 */
	public void reset()
	{
		md.reset();
	}

}
