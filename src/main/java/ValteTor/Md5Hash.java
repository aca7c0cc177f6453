package ValteTor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * The MD5 hash algorithm, computed by the JDK.
 * 
 */
class Md5Hash extends HashAlgorithm
{

	// Private fields
	private MessageDigest md;

	// Initializers
	/** 
	 * Constructor for class Md5Hash
	 * 
	 * @exception CryptoException MD5 is not available                   
	 */
	public Md5Hash() throws CryptoException
	{
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new CryptoException(ClientException.describe(ex));
		}
		digestLength = 128;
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
