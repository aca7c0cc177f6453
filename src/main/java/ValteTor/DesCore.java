package ValteTor;

/** 
 * Key schedule and rounds of BlockCipherMode18: 18 subkeys and four S-boxes.
 * 
 */
class DesCore
{

	/** 
	 * Expands the key into the subkeys and the S-boxes.
	 * 
	 * @param key cipher key                   
	 * @param subkeys subkeys                   
	 * @param sBox1 first S-box                   
	 * @param sBox2 second S-box                   
	 * @param sBox3 third S-box                   
	 * @param sBox4 fourth S-box                   
	 */
	static void expandKey(byte[] key, int[] subkeys, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Encrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param subkeys subkeys                   
	 * @param sBox1 first S-box                   
	 * @param sBox2 second S-box                   
	 * @param sBox3 third S-box                   
	 * @param sBox4 fourth S-box                   
	 */
	static void encryptBlock(byte[] block, int[] subkeys, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Decrypts the block in place.
	 * 
	 * @param block block to transform                   
	 * @param subkeys subkeys                   
	 * @param sBox1 first S-box                   
	 * @param sBox2 second S-box                   
	 * @param sBox3 third S-box                   
	 * @param sBox4 fourth S-box                   
	 */
	static void decryptBlock(byte[] block, int[] subkeys, int[] sBox1, int[] sBox2, int[] sBox3, int[] sBox4)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
