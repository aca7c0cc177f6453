package ValteTor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/** 
 * Base class of the certificate stores: keeps the state of the open store
 * and answers for the store types 6 and above.
 * 
 */
public abstract class CertStoreBase
{
	// Constants
	protected static final byte[] DEFAULT_BYTES = new byte[0];
	protected static final char[] DEFAULT_PASSWORD = new char[0];

	// Protected fields
	protected int storeType = 0;
	protected String storePassword = "";
	protected String provider = "";
	protected String subjectName = "";
	protected byte[] thumbprintValue = DEFAULT_BYTES;
	protected boolean resetFlag = false;

	/** 
	 * Sets whether the store is reset.
	 * 
	 * @param value value of the flag                   
	 */
	public void setReset(boolean value)
	{
		resetFlag = value;
	}

	/** 
	 * Gets a reference for each certificate found in a store of type 6 and above.
	 * 
	 */
	public CertificateRef[] getCertificates(String subjectCertSearchPattern)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Opens a store of type 6 and above.
	 * 
	 */
	public void open(int storeType, byte[] contents, String password)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets the information of a certificate in a store of type 6 and above.
	 * 
	 */
	public CertificateInfo getCertificateInfo(String subjectCert, byte[] thumbprint)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets the public key text of a certificate in a store of type 6 and above.
	 * 
	 */
	public String getPublicKeyString(String subjectDN, byte[] thumbprint)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets the alias of a certificate in a store of type 6 and above.
	 * 
	 */
	public String getCertificateAlias(String publicKeyString)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets a private key in a store of type 6 and above.
	 * 
	 */
	public PrivateKey getPrivateKey(String alias, String password)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets a certificate chain in a store of type 6 and above.
	 * 
	 */
	public Certificate[] getCertificateChain(String publicKeyString)
	{
		throw new ClientException(702, "Not implemented.");
	}

	/** 
	 * Gets the public key of a certificate in a store of type 6 and above.
	 * 
	 */
	public PublicKey getPublicKey(String subjectDN, byte[] thumbprint)
	{
		throw new ClientException(702, "Not implemented.");
	}

}
