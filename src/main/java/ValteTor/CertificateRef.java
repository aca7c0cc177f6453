package ValteTor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/** 
 * Reference to an X.509 certificate: one given to <code>load</code>, or one
 * found by subject in a certificate store.
 * 
 */
public class CertificateRef
{
	// Fields
	private X509Certificate certificate = null;
	private int storeType = 0;
	private byte[] storeBytes = null;
	private String storePassword = null;
	private String subject = null;

	// Initializers
	/** 
	 * Constructor for class CertificateRef: the certificate is given to <code>load</code>.
	 * 
	 */
	public CertificateRef()
	{
	}

	/** 
	 * Constructor for class CertificateRef: the certificate with the given subject
	 * in a key store (types 2 and 4 name a file, types 3 and 5 hold the store in memory).
	 * 
	 * @param storeType certificate store type                   
	 * @param storeBytes file name or store bytes, by store type                   
	 * @param storePassword store password                   
	 * @param subject subject name of the certificate                   
	 */
	public CertificateRef(int storeType, byte[] storeBytes, String storePassword, String subject)
	{
		this.storeType = storeType;
		this.storeBytes = storeBytes;
		this.storePassword = storePassword;
		this.subject = subject;
	}

	/** 
	 * Loads a certificate.
	 * 
	 * @param cert X509 certificate object                   
	 */
	public void load(X509Certificate cert)
	{
		this.certificate = cert;
	}

	/** 
	 * Gets the public key of the certificate.
	 * 
	 * @return PublicKey object                   
	 */
	public PublicKey publicKey()
	{
		return getCertificate().getPublicKey();
	}

	/** 
	 * Gets the DER encoding of the certificate.
	 * 
	 * @return encoded bytes                   
	 */
	public byte[] encodedBytes()
	{
		try
		{
			return getCertificate().getEncoded();
		}
		catch (java.security.cert.CertificateEncodingException e)
		{
			throw new ClientException(e);
		}
	}

	/** 
	 * Gets the subject of the certificate as text.
	 * 
	 * @return subject name                   
	 */
	public String subjectText()
	{
		return getCertificate().getSubjectX500Principal().toString();
	}

	/** 
	 * Gets the issuer of the certificate as text.
	 * 
	 * @return issuer name                   
	 */
	public String issuerText()
	{
		return getCertificate().getIssuerX500Principal().toString();
	}

	/** 
	 * Gets the certificate, finding it in its store first if needed.
	 * 
	 * @return X509 certificate object                   
	 */
	private X509Certificate getCertificate()
	{
		if ((certificate == null) && (storeBytes != null))
			certificate = findInStore();
		if (certificate == null)
			throw new ClientException(272, "Cannot find specified certificate.");
		return certificate;
	}

	/** 
	 * Finds the certificate with the subject among the certificates and
	 * certificate chains of the key store.
	 * 
	 * @return X509 certificate object, or null                   
	 */
	private X509Certificate findInStore()
	{
		InputStream in = null;
		try
		{
			if ((storeType == 2) || (storeType == 4))
				in = new FileInputStream(CertUtils.bytesToString(storeBytes));
			else
				in = new ByteArrayInputStream(storeBytes);

			KeyStore keyStore = KeyStoreFactory.getKeyStore(storeType, "");
			keyStore.load(in, ((storePassword == null) || (storePassword.length() == 0)) ?
				null : storePassword.toCharArray());

			for (Enumeration e = keyStore.aliases(); e.hasMoreElements(); )
			{
				String alias = (String)e.nextElement();
				Certificate[] certs = keyStore.getCertificateChain(alias);
				if (certs == null)
					certs = new Certificate[] { keyStore.getCertificate(alias) };
				for (int i=0; i<certs.length; i++)
				{
					if ((certs[i] instanceof X509Certificate) &&
						((X509Certificate)certs[i]).getSubjectDN().getName().equals(subject))
						return (X509Certificate)certs[i];
				}
			}
			return null;
		}
		catch (ClientException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ClientException(272, "Cannot find specified certificate: " + ClientException.describe(e));
		}
		finally
		{
			try { if (in != null) in.close(); }
			catch (java.io.IOException ignore) { }
		}
	}

}
