package ValteTor;

/** 
 * Base class of the digests with a state of eight 32-bit words.
 * 
 */
public abstract class DigestBase32
{

	// Protected fields
	protected int[] state = new int[8];
	protected int digestBits;

	/** 
	 * Resets the digest state.
	 * 
	 */
	public void resetState()
	{
		for (int i = 0; i < state.length; i++)
			state[i] = 0;
	}

	/** 
	 * Copies the bit length and the state to the given digest.
	 * 
	 * @param copy digest to copy to                   
	 */
	protected void copyTo(DigestBase32 copy)
	{
		copy.digestBits = digestBits;
		System.arraycopy(state, 0, copy.state, 0, state.length);
	}

}
