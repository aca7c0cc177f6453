package ValteTor;

/** 
 * Receives the callbacks a DelegatingListener passes on.
 * 
 */
interface ProviderConfig {

	/** 
	 * Handles the bytes of a certificate.
	 * 
	 * @param certificateContent	certificate content
	 * @param subjectName		subject name
	 * @param certificateInfoString	certificate information string
	 * @param issuerName		issuer name
	 * @param accepted		result array to indicate acceptance
	 */
	void handleCertificateBytes(byte[] certificateContent,
		String subjectName, String certificateInfoString,
		String issuerName, boolean[] accepted);

	/** 
	 * Handles a status.
	 * 
	 * @param status	status information
	 */
	void handleStatus(String status);

	/** 
	 * Handles a failure.
	 * 
	 * @param e		the error
	 * @param sender	object reporting the failure
	 * @param tag		tag of the failure
	 */
	void handleFailure(ClientException e, Object sender, Object tag);
}
