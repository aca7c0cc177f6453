package ValteTor;

/** 
 * Block cipher with 8-byte blocks whose key is expanded once at construction.
 * 
 */
class SeededBlockCipher extends StatefulBlockCipherBase
{

	private int[] seedKey; 

	// Initializers
	/** 
	 * Constructor for class SeededBlockCipher
	 * 
	 * @param key secret key                     
	 * @param iv initialization vector                     
	 * @param minRounds minimum number of rounds                     
	 * @param maxRounds maximum number of rounds                   
	 */
	SeededBlockCipher(byte[] key, byte[] iv, int minRounds, int maxRounds)
	{
		super(iv, 8, 8, minRounds, maxRounds);
		// The key is expanded once here, and initState reuses this expansion.
		seedKey = SeedSchedule.expandKey(key);
		reversed = true;
		ready = true;
	}

	protected void initState()
	{
		// The state is rebuilt from the stored expanded key.
		SeedSchedule.init(state, seedKey); 
	}

}
