package ValteTor;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;

/** 
 * Creates the Java key stores of the certificate store types, and hashes
 * certificate bytes.
 * 
 */
class KeyStoreFactory
{

	/** 
	 * Gets an empty KeyStore for a store type: PFX (PKCS#12) for types 2 and 3,
	 * JKS for types 4 and 5.
	 * 
	 * @param storeType certificate store type                   
	 * @param provider JCE provider name; the default when empty                   
	 * @return KeyStore object                   
	 */
	public static KeyStore getKeyStore(int storeType, String provider)
		throws KeyStoreException, NoSuchProviderException
	{
		String type;
		switch (storeType)
		{
			case 2:
			case 3:
				type = "PKCS12";
				break;
			case 4:
			case 5:
				type = "JKS";
				break;
			default:
				throw new ClientException(702, "Not implemented.");
		}

		if ((provider != null) && (provider.length() > 0))
			return KeyStore.getInstance(type, provider);
		else
			return KeyStore.getInstance(type);
	}

	/** 
	 * Computes the digest of bytes.
	 * 
	 * @param algorithm digest algorithm name (MD5, SHA1...)                   
	 * @param bytes input bytes                   
	 * @return digest bytes                   
	 */
	public static byte[] hash(String algorithm, byte[] bytes)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(bytes);
		}
		catch (Exception e)
		{
			throw new ClientException(e);
		}
	}

}
