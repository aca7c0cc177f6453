package ValteTor;

/** 
 * Key schedule and rounds of BlockCipherMode40: xor keys and S-boxes.
 * 
 */
class CipherSchedule
{

	/** 
	 * Expands the key into the xor keys and the S-boxes.
	 * 
	 * @param key cipher key                   
	 * @param xorKeys xor keys                   
	 * @param sBoxes S-boxes                   
	 */
	static void expandKey(byte[] key, int[] xorKeys, int[] sBoxes)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Encrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param xorKeys xor keys                   
	 * @param sBoxes S-boxes                   
	 */
	static void encryptBlock(byte[] block, int[] xorKeys, int[] sBoxes)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Decrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param xorKeys xor keys                   
	 * @param sBoxes S-boxes                   
	 */
	static void decryptBlock(byte[] block, int[] xorKeys, int[] sBoxes)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
