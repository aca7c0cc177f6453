package ValteTor;

/** 
 * Contains information about key size configurations for an algorithm.
 * 
 */
public abstract class CipherSpecBase
{

	// Protected data fields
	protected int blockSize;
	/**
	 * Bits of the key in use; setKey sets this to eight times the key length, so a 16-byte key
	 * gives 128.
	 */
	protected int keySize;
	protected int effectiveBits;
	protected byte[] keyBytes = null;
	protected byte[] ivBytes = null;

	// Protected fields
	protected KeySpec[] keyRanges;
	protected KeySpec[] ivRanges;
	protected int minRounds;
	protected int maxRounds;
	
	/** 
	 * Sets the size of the IV, which is the block size.
	 * 
	 * @param newIvSize  new IV size in bits                  
	 */
	public void setIvSize(int newIvSize) throws CryptoException
	{
		// The size is in bits and must be one of the values ivRanges lists; otherwise blockSize
		// stays as it was and CryptoException is thrown.
		if (isIvSizeValid(newIvSize))
			blockSize = newIvSize;
		else
			throw new CryptoException("Key size is not valid for this algorithm.");
	}

	/** 
	 * Sets the value of the effective KeySize property.
	 * 
	 * @param newKeyBits new value of number of user keybits                   
	 */
	public void setEffectiveBits(int newKeyBits)
	{
		this.effectiveBits = newKeyBits;
	}

	/** 
	 * Sets the key to use.
	 * 
	 * @param newKeyBytes new bytes for key                   
	 */
	public void setKey(byte[] newKeyBytes)
	{
		// Effective bits follow the key length: a 24-byte key gives 192.
		setEffectiveBits(newKeyBytes.length * 8);
		// A copy is stored, so later changes to the caller's array do not reach the key.
		keyBytes = (byte[])newKeyBytes.clone();
	}

	/** 
	 * Sets the value of the IV property.
	 * 
	 * @param newIv byte array containing initialization vector
	 */
	public void setIv(byte[] newIv) throws CryptoException
	{
		// The size is checked before the IV is stored, so a rejected IV leaves ivBytes as it was.
		// An 8-byte IV gives 64 bits.
		setIvSize(newIv.length * 8);
		ivBytes = (byte[])newIv.clone();
	}
	/** 
	 * Sets the minimum number of rounds to use.
	 * 
	 * @param newMinRounds new minimum number of rounds                   
	 */
	public void setMinRounds(int newMinRounds)
	{
		minRounds = newMinRounds;
	}

	/** 
	 * Sets the maximum number of rounds to use.
	 * 
	 * @param newMaxRounds new maximum number of rounds                   
	 */
	public void setMaxRounds(int newMaxRounds)
	{
		maxRounds = newMaxRounds;
	}


	/** 
	 * Creates the encryptor. If the Iv or the Key is not set,
	 * it is prepared automatically first.
	 * 
	 * @return stream CipherEngine                  
	 */
	public CipherEngine createCipher() throws CryptoException
	{
		// If the Iv is not set, assign default values.
        if (ivBytes == null)
            prepareIv();

        // If the Key is not set, prepare the Key and assign the values.
        if (keyBytes == null)
            prepareKey();

        // Return the encryptor.
        return newEncryptor(ivBytes, keyBytes);
	}

	/** 
	 * Invoked as part of createCipher() when the Iv is missing.
	 * Implement this method to assign a default Iv.
	 * 
	 */
	public abstract void prepareIv()
		throws CryptoException;

	/** 
	 * Invoked as part of createCipher() when the Key is missing.
	 * Implement this method to assign a default Key.
	 * 
	 */
	public abstract void prepareKey();
    

	/** 
	 * Creates the encryptor for this cipher.
	 * 
	 * @param iv   initial value vector                  
	 * @param key  the key               
	 * @return CipherEngine                   
	 */
	public abstract CipherEngine newEncryptor(byte[] iv, byte[] key);

	/** 
	 * Creates the decryptor for this cipher.
	 * 
	 * @param iv   cipher initialization vector                  
	 * @param key  decrypt key  
	 * @return CipherEngine                   
	 */
	public abstract CipherEngine newDecryptor(byte[] iv, byte[] key);
	
	/** 
	 * Verifies if the given IV size is valid for encryption using the algorithm.
	 * 
	 * @param newIvSize   new IV size in bits                 
	 * @return boolean value                   
	 */
	public boolean isIvSizeValid(int newIvSize)
	{
		// Each range yields min, min+step, and so on up to max. With min 64, step 64 and max 256,
		// the sizes 64, 128, 192 and 256 match.
		for (int i=0; i< ivRanges.length; i++)
		{
			KeySpec range = ivRanges[i];
			// The walk ends only on a match or when j equals max exactly, so max must be reachable
			// from min in whole steps.
			for (int j = range.min(); true; j += range.step())
			{
				if (j == newIvSize)
					return true;
				else if (j == range.max())
					break;
			}
		}

		// No range holds the size, and this includes the case where ivRanges is empty.
		return false;
	}
	
}
