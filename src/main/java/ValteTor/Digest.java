package ValteTor;

/** 
 * Base class of the digests with a state of eight 64-bit words.
 * 
 */
public abstract class Digest
{

	// Protected fields
	protected long[] state = new long[8];
	protected int bitLength;

	/** 
	 * Resets the digest state.
	 * 
	 */
	public void reset()
	{
		for (int i = 0; i < state.length; i++)
			state[i] = 0;
	}

	/** 
	 * Copies the bit length and the state to the given digest.
	 * 
	 * @param copy digest to copy to                   
	 */
	protected void copyTo(Digest copy)
	{
		copy.bitLength = bitLength;
		System.arraycopy(state, 0, copy.state, 0, state.length);
	}

}
