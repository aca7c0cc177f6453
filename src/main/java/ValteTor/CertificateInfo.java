package ValteTor;

import java.util.Vector;

/** 
 * Information about a certificate.
 * 
 */
public class CertificateInfo
{
	// Fields
	byte[] encoded = null;
	byte[] md5Thumbprint = null;
	byte[] sha1Thumbprint = null;
	String validFrom = "";
	String validTo = "";
	Vector extensions = new Vector();
	String issuer = "";
	String alias = "";
	String keyAlgorithm = "";
	int keyLength = 0;
	String serialNumber = "";
	String signatureAlgorithm = "";
	String subject = "";
	String version = "";

	/** 
	 * Sets the DER encoding of the certificate.
	 * 
	 * @param value new value                   
	 */
	public void setEncoded(byte[] value)
	{
		encoded = value;
	}

	/** 
	 * Sets the MD5 thumbprint.
	 * 
	 * @param value new value                   
	 */
	public void setMd5Thumbprint(byte[] value)
	{
		md5Thumbprint = value;
	}

	/** 
	 * Sets the SHA-1 thumbprint.
	 * 
	 * @param value new value                   
	 */
	public void setSha1Thumbprint(byte[] value)
	{
		sha1Thumbprint = value;
	}

	/** 
	 * Sets the start of validity.
	 * 
	 * @param value new value                   
	 */
	public void setValidFrom(String value)
	{
		validFrom = value;
	}

	/** 
	 * Sets the end of validity.
	 * 
	 * @param value new value                   
	 */
	public void setValidTo(String value)
	{
		validTo = value;
	}

	/** 
	 * Sets the extensions (CertExtension objects).
	 * 
	 * @param value new value                   
	 */
	public void setExtensions(Vector value)
	{
		extensions = value;
	}

	/** 
	 * Sets the issuer.
	 * 
	 * @param value new value                   
	 */
	public void setIssuer(String value)
	{
		issuer = value;
	}

	/** 
	 * Sets the key store alias.
	 * 
	 * @param value new value                   
	 */
	public void setAlias(String value)
	{
		alias = value;
	}

	/** 
	 * Sets the algorithm of the public key.
	 * 
	 * @param value new value                   
	 */
	public void setKeyAlgorithm(String value)
	{
		keyAlgorithm = value;
	}

	/** 
	 * Sets the length of the public key in bits.
	 * 
	 * @param value new value                   
	 */
	public void setKeyLength(int value)
	{
		keyLength = value;
	}

	/** 
	 * Sets the serial number (hex).
	 * 
	 * @param value new value                   
	 */
	public void setSerialNumber(String value)
	{
		serialNumber = value;
	}

	/** 
	 * Sets the signature algorithm.
	 * 
	 * @param value new value                   
	 */
	public void setSignatureAlgorithm(String value)
	{
		signatureAlgorithm = value;
	}

	/** 
	 * Sets the subject.
	 * 
	 * @param value new value                   
	 */
	public void setSubject(String value)
	{
		subject = value;
	}

	/** 
	 * Sets the version.
	 * 
	 * @param value new value                   
	 */
	public void setVersion(String value)
	{
		version = value;
	}

}
