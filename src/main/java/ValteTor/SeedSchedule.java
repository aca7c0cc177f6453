package ValteTor;

/** 
 * Key schedule of SeededBlockCipher.
 * 
 */
class SeedSchedule
{

	/** 
	 * Expands the key.
	 * 
	 * @param key cipher key                   
	 * @return array of integers                   
	 */
	static int[] expandKey(byte[] key)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Sets the state from the expanded key.
	 * 
	 * @param state state to set                   
	 * @param seedKey expanded key                   
	 */
	static void init(int[] state, int[] seedKey)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
