package ValteTor;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** 
 * Operations of a certificate store.
 * 
 */
public interface CertStore
{

	/** 
	 * Opens the store and loads its certificates and keys.
	 * 
	 * @param storeType certificate store type                   
	 * @param contents file name or store bytes, by store type                   
	 * @param password store password                   
	 */
	public void open(int storeType, byte[] contents, String password);

	/** 
	 * Resets the store; it must be opened again.
	 * 
	 */
	public void reset();

	/** 
	 * Sets whether the store is reset.
	 * 
	 * @param value value of the flag                   
	 */
	public void setReset(boolean value);

	/** 
	 * Sets the current certificate.
	 * 
	 * @param certificate X509 certificate object                   
	 */
	public void setCertificate(X509Certificate certificate);

	/** 
	 * Gets a reference for each certificate found.
	 * 
	 * @param subjectCertSearchPattern search pattern                   
	 * @return array of certificate references                   
	 */
	public CertificateRef[] getCertificates(String subjectCertSearchPattern);

	/** 
	 * Gets the information of the certificate found by subject or thumbprint.
	 * 
	 * @param subjectCert subject of the certificate                   
	 * @param thumbprint thumbprint of the certificate                   
	 * @return CertificateInfo object                   
	 */
	public CertificateInfo getCertificateInfo(String subjectCert, byte[] thumbprint);

	/** 
	 * Gets the public key of the certificate found, as text.
	 * 
	 * @param subjectDN subject of the certificate                   
	 * @param thumbprint thumbprint of the certificate                   
	 * @return encoded public key                   
	 */
	public String getPublicKeyString(String subjectDN, byte[] thumbprint);

	/** 
	 * Gets the alias of a certificate.
	 * 
	 * @param publicKeyString alias of the certificate                   
	 * @return alias                   
	 */
	public String getCertificateAlias(String publicKeyString);

	/** 
	 * Gets the private key stored under an alias.
	 * 
	 * @param alias alias of the key                   
	 * @param password key password                   
	 * @return PrivateKey object                   
	 */
	public PrivateKey getPrivateKey(String alias, String password);

	/** 
	 * Gets the certificate chain stored under an alias.
	 * 
	 * @param publicKeyString alias of the chain                   
	 * @return array of certificates                   
	 */
	public Certificate[] getCertificateChain(String publicKeyString);

	/** 
	 * Gets the public key of the current certificate.
	 * 
	 * @param subjectDN subject of the certificate                   
	 * @param thumbprint thumbprint of the certificate                   
	 * @return PublicKey object                   
	 */
	public PublicKey getPublicKey(String subjectDN, byte[] thumbprint);

}
