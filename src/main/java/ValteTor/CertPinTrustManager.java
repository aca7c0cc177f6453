package ValteTor;

import java.security.PublicKey;

import javax.net.ssl.X509TrustManager;

/** 
 * Trust manager that compares the server certificate with a pinned
 * certificate and lets the owner decide on acceptance.
 * 
 */
class CertPinTrustManager implements X509TrustManager
{

	final CertPinOwner owner;

	// Initializers
	/** 
	 * Constructor for class CertPinTrustManager
	 * 
	 */
	CertPinTrustManager(CertPinOwner owner)
	{
		this.owner = owner;
	}

	/** 
	 * Returns no accepted issuers.
	 * 
	 */
	public java.security.cert.X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}

	/** 
	 * Not used.
	 * 
	 */
	public void checkClientTrusted(java.security.cert.X509Certificate[] trustedRootCert, String authType)
	{

	}

	/** 
	 * Implements TLS checking for the server.
	 * 
	 * @param x509Certificates array of X509 certificate objects
	 * @param authType authentication types                    
	 */
	public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String authType)
		throws java.security.cert.CertificateException 
		{
			// Whether the certificate is accepted
			boolean[] accepted = { owner.isPreApproved() };

			// The first certificate is from the server site
			CertificateRef serverCert = new CertificateRef();
			// Index 0 requires a non-empty chain.
			serverCert.load(x509Certificates[0]);

			// If not pre-approved, compare against the pinned certificate's key
			if (!accepted[0])
			{
				CertificateRef cert = owner.pinnedCertificate();
				if (cert!= null)
				{
					PublicKey key = cert.publicKey();
					// Any certificate in the chain whose public key equals the pinned key accepts
					// the connection. serverCert is reloaded for each entry.
					for (int i=0; i<x509Certificates.length; i++)
					{
						serverCert.load(x509Certificates[i]);
						if (key.equals(serverCert.publicKey()))
						{
							accepted[0] = true;
							break;
						}
					}
				}
			}
			
			// After a failed search serverCert holds the last entry, so the first certificate is
			// loaded again.
			if (!accepted[0])
				serverCert.load(x509Certificates[0]);
			
			// The owner sees the current decision in accepted[0] and may change it. The final
			// value decides.
			owner.verifyCertificate(
				serverCert.encodedBytes(), 
				serverCert.subjectText(),
				serverCert.issuerText(),
				"",
				accepted); 
		
			if (!accepted[0])
				throw new java.security.cert.CertificateException("SSL server certificate rejected.");	
			else
				return;
		}
}
