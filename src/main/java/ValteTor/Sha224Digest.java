package ValteTor;

public class Sha224Digest extends DigestBase32
{

	// Initializers
	/** 
	 * Constructor for class Sha224Digest
	 * 
	 */
	public Sha224Digest()
	{
		digestBits = 224;
		// Exceptions from the first reset are discarded.
		try { resetState(); } catch (Exception ignore) { }
	}

	/** 
	 * Superclass method.
	 * 
	 * @return cloned object                   
	 */
	public Object clone()
	{
		Sha224Digest copy = new Sha224Digest();
		copyTo(copy);
		return copy;
	}

	/** 
	 * Resets the digest to its initial state.
	 * 
	 */
	public void resetState()
	{
		super.resetState();

		// These values are set after super.resetState so they replace the base class's state.
		state[0] = 0xC1059ED8;
		state[1] = 0x367cd507;
		state[2] = 0x3070dd17;
		state[3] = 0xf70e5939;
		state[4] = 0xffc00b31;
		state[5] = 0x68581511;
		state[6] = 0x64f98fa7;
		state[7] = 0xbefa4fa4;
	}

}
