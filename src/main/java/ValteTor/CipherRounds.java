package ValteTor;

/** 
 * Rounds of BlockCipherMode32 over its three keys.
 * 
 */
class CipherRounds
{

	/** 
	 * Encrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param key1Words words of the first key                   
	 * @param key2Words words of the second key                   
	 * @param key3Words words of the third key                   
	 */
	static void encryptBlock(byte[] block, int[] key1Words, int[] key2Words, int[] key3Words)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Decrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param key1Words words of the first key                   
	 * @param key2Words words of the second key                   
	 * @param key3Words words of the third key                   
	 */
	static void decryptBlock(byte[] block, int[] key1Words, int[] key2Words, int[] key3Words)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
