package ValteTor;

import java.security.SecureRandom;

/** 
 * Abtracts the use of a cryptographically strong random number generator.
 * 
 */
public class SecureRandomFiller extends RandomFiller
{

	// Private fields
	private SecureRandom random = null;

	// Initializers
	/** 
	 * Constructor for class SecureRandomFiller
	 * 
	 */
	public SecureRandomFiller()
	{
		// One generator serves every fill call on this object.
		random = new SecureRandom(); 
	}

	/** 
	 * Fills the given byte array with random values.
	 * 
	 * @param entropy array of bytes                   
	 */
	public void fill(byte[] entropy)
	{
		// Fills the whole array, so a zero-length array gets nothing.
		random.nextBytes(entropy);
	}

}
