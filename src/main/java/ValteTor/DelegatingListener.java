package ValteTor;

/** 
 * Delegates callbacks of SessionHandle onto a ProviderConfig.
 * 
 */
class DelegatingListener extends ListenerBase {
	
	// Fields
	final ProviderConfig delegate;

	// Initializer
	/** 
	 * Constructor for class DelegatingListener
	 * 
	 * @param handle	session handle                   
	 * @param other		other object                   
	 * @param delegate	delegate object				
	 */
	DelegatingListener(SessionHandle handle, Object other, ProviderConfig delegate) {
		super(handle, other);
		this.delegate = delegate;
	}

	public void onCertificateBytes(byte[] certificateContent,
		String subjectName, String certificateInfoString,
		String issuerName, boolean[] accepted)
	{
		// The accepted array is passed through, so the delegate's decision reaches the caller.
		delegate.handleCertificateBytes(certificateContent,
			subjectName, certificateInfoString, issuerName, accepted);
	}
	
	public void onCertificateBytesChecked(byte[] certificateContent,
		String subjectName, String certificateInfoString,
		String issuerName, boolean[] accepted)
	{
		// The checked variant goes to the same handler, so the delegate cannot tell the two calls
		// apart.
		delegate.handleCertificateBytes(certificateContent,
			subjectName, certificateInfoString, issuerName, accepted);
	}
	
	public void onStatus(String status)
	{
		// Status and failures are forwarded unchanged.
		delegate.handleStatus(status);
	}
	
	public void onFailure(ClientException e, Object sender, Object tag)
	{
		delegate.handleFailure(e, sender, tag);
	}
}
