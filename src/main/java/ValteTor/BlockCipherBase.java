package ValteTor;

/** 
 * Base class of the block ciphers: holds the iv, the block sizes,
 * the modes and the current block, which subclasses transform in place.
 * 
 */
abstract class BlockCipherBase implements CipherEngine
{

	// Protected fields
	protected byte[] iv;
	protected int inputBlockSize;
	protected int outputBlockSize;
	protected int chainingMode;
	protected int mode;
	protected byte[] block;
	protected boolean keyInitialized = false;
	protected boolean cipherInitialized = false;

	// Initializers
	/** 
	 * Constructor for class BlockCipherBase
	 * 
	 * @param iv initialization vector                   
	 * @param inputBlockSize size of an input block in bytes                   
	 * @param outputBlockSize size of an output block in bytes                   
	 * @param chainingMode chaining mode                   
	 * @param transformMode transform mode                   
	 */
	BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int chainingMode, int transformMode)
	{
		this.iv = iv;
		this.inputBlockSize = inputBlockSize;
		this.outputBlockSize = outputBlockSize;
		this.chainingMode = chainingMode;
		this.mode = transformMode;
		this.block = new byte[inputBlockSize];
	}

	/** 
	 * Transforms the current block in place.
	 * 
	 */
	protected abstract void processBlock();

}
