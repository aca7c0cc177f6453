package ValteTor;

/** 
 * Base class of the block ciphers that keep their key as a state:
 * holds the iv, the block sizes, the number of rounds and the state.
 * 
 */
abstract class StatefulBlockCipherBase implements CipherEngine
{

	// Protected fields
	protected byte[] iv;
	protected int inputBlockSize;
	protected int outputBlockSize;
	protected int minRounds;
	protected int maxRounds;
	protected int[] state;
	/**
	 * Both flags start false and the constructor leaves them so. state stays null until something
	 * assigns it.
	 */
	protected boolean reversed = false;
	protected boolean ready = false;

	// Initializers
	/** 
	 * Constructor for class StatefulBlockCipherBase
	 * 
	 * @param iv initialization vector                   
	 * @param inputBlockSize size of an input block in bytes                   
	 * @param outputBlockSize size of an output block in bytes                   
	 * @param minRounds minimum number of rounds                   
	 * @param maxRounds maximum number of rounds                   
	 */
	StatefulBlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int minRounds, int maxRounds)
	{
		// The iv array is kept by reference, not copied, so later changes the caller makes to it
		// reach this cipher. No argument is range-checked: minRounds above maxRounds, or negative
		// sizes, are stored as given.
		this.iv = iv;
		this.inputBlockSize = inputBlockSize;
		this.outputBlockSize = outputBlockSize;
		this.minRounds = minRounds;
		this.maxRounds = maxRounds;
	}

}
