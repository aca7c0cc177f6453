package ValteTor;

/** 
 * Owner of a CertPinTrustManager: tells whether the server certificate is
 * approved beforehand, gives the pinned certificate, and decides on the
 * server certificate.
 * 
 */
interface CertPinOwner
{

	/** 
	 * Returns true if any server certificate is accepted beforehand.
	 * 
	 * @return boolean value                   
	 */
	boolean isPreApproved();

	/** 
	 * Gets the pinned certificate whose public key the server certificate
	 * is compared with.
	 * 
	 * @return CertificateRef object, or null when there is none                   
	 */
	CertificateRef pinnedCertificate();

	/** 
	 * Decides on the server certificate.
	 * 
	 * @param encoded DER encoding of the server certificate                   
	 * @param subject subject of the server certificate                   
	 * @param issuer issuer of the server certificate                   
	 * @param status status text of the check                   
	 * @param accepted holds whether the certificate is accepted; set its first item to decide                   
	 */
	void verifyCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accepted);

}
