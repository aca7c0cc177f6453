package ValteTor;

/** 
 * The base class that generates random byte sequence.
 * 
 */
public abstract class RandomFiller
{

	/** 
	 * Fills the given byte array with random values.
	 * 
	 * @param entropy byte array to accept random values                    
	 */
	public abstract void fill(byte[] entropy);
}
