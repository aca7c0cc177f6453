package ValteTor;

/** 
 * Key schedule of BlockCipherMode32: loads each 8-byte key into its words.
 * 
 */
class KeyLoader
{

	/** 
	 * Loads the 8 key bytes at offset into the key words.
	 * 
	 * @param key cipher key                   
	 * @param offset offset of the key bytes                   
	 * @param keyWords key words                   
	 */
	static void loadKey(byte[] key, int offset, int[] keyWords)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
