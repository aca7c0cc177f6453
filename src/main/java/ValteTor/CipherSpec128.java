package ValteTor;

/** 
 * Denotes a cipher type Based128.
 * 
 */
public class CipherSpec128 extends CipherSpecBase
{

	// Initializers
	/** 
	 * Constructor for class CipherSpec128
	 * 
	 */
	public CipherSpec128()
	{
		// The IV is fixed at 128 bits and the key at 64 bits, with exactly one round.
		ivRanges = new KeySpec[] { new KeySpec(128,128,0) };
		keyRanges = new KeySpec[] { new KeySpec(64,64,0) };
		keySize = 64;
		effectiveBits = 64;
		blockSize = 128;
		minRounds = 1;
		maxRounds = 1;
	}

	/** 
	 * Creates the decryptor for this cipher.
	 * 
	 * @param iv   initial vector                  
	 * @param key  key                  
	 * @return CipherEngine                   
	 */
	public CipherEngine newDecryptor(byte[] iv, byte[] key)
	{
		return new SeededBlockCipher(iv, key, minRounds, maxRounds);
	}

	/** 
	 * Creates the encryptor for this cipher.
	 * 
	 * @param iv   initial vector                  
	 * @param key  key                  
	 * @return CipherEngine                   
	 */
	public CipherEngine newEncryptor(byte[] iv, byte[] key)
	{
		// Built the same way as the decryptor.
		return new SeededBlockCipher(iv, key, minRounds, maxRounds);
	}

	/** 
	 * Invoked to automatically assign a random iv.
	 * 
	 */
	public void prepareIv() throws CryptoException
	{
		// blockSize is in bits, so 128 / 8 gives 16 random IV bytes.
		byte[] iv = DigestOutput.randomBytes(blockSize / 8);
			setIv(iv);
	}

	/** 
	 * Directly prepare the Key to use.
	 * 
	 */
	public void prepareKey()
	{
		// 64 / 8 gives 8 random key bytes.
		byte[] key = DigestOutput.randomBytes(effectiveBits / 8);
		setKey(key);
	}

	/** 
	 * Sets the value of the IV property.
	 * 
	 * @param newIV new  value of IV                   
	 */
	public void setIv(byte[] newIV) throws CryptoException
	{
		// Delegates unchanged to CipherSpecBase.
		super.setIv(newIV);
	}

}
