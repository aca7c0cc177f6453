package ValteTor;

/** 
 * Key schedule and rounds of SymmetricCipherMode16.
 * 
 */
class CipherCore
{

	/** 
	 * Expands the key into the key words and the key bytes.
	 * 
	 * @param key cipher key                   
	 * @param keyWords key words                   
	 * @param keyBytes key bytes                   
	 * @return integer value                   
	 */
	static int expandKey(byte[] key, int[] keyWords, byte[] keyBytes)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Encrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param keyWords key words                   
	 * @param keyBytes key bytes                   
	 * @param rounds number of rounds                   
	 */
	static void encryptBlock(byte[] block, int[] keyWords, byte[] keyBytes, int rounds)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Decrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param keyWords key words                   
	 * @param keyBytes key bytes                   
	 * @param rounds number of rounds                   
	 */
	static void decryptBlock(byte[] block, int[] keyWords, byte[] keyBytes, int rounds)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
