package ValteTor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Base class used to consistently store the state of private and public keys.
 * 
 */
abstract class KeyHolder
{
	
	// Protected fields
	protected PrivateKey privateKey = null;
	/**
	 * The fields stay null, 0 or empty until a subclass decoder fills them.
	 */
	protected PublicKey publicKey = null;
	protected int keySize = 0;
	/**
	 * DsaPrivateKeyDecoder stores the prime values and base here as unsigned values.
	 */
	protected BigInteger primeP = null;
	protected BigInteger primeQ = null;
	protected BigInteger base = null;
	/**
	 * This holds the private value read by a decoder.
	 */
	protected BigInteger keyValue = null;
	protected String algorithm = "";
	
	/** 
	 * Gets the private key object.
	 * 
	 * @return PrivateKey object                   
	 */
	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	/** 
	 * Gets the public key object.
	 * 
	 * @return PublicKey object                   
	 */
	public PublicKey getPublicKey()
	{
		return this.publicKey;
	}

	/** 
	 * Gets the size of the key.
	 * 
	 * @return integer value                 
	 */
	public int getKeySize()
	{
		return this.keySize;
	}

	/** 
	 * Sets the algorithm name of the key.
	 * 
	 * @param algorithm algorithm name                 
	 */
	protected void setAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	/** 
	 * Retrieves a KeyFactory for the given algorithm.
	 * 
	 * @param algorithm algorithm name                 
	 * @param provider JCE provider name                   
	 * @return KeyFactory object
	 */
	protected static KeyFactory getKeyFactory(String algorithm, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException
	{
		// Get the Java key factory
		if ((provider != null) && (provider.length() > 0))
			return KeyFactory.getInstance(algorithm, provider);

		// Use system default
		else
			return KeyFactory.getInstance(algorithm);
	}
	
}
