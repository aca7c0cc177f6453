package ValteTor;

/**
 * Callbacks for protocol events. In onConfirm and onCertificateBytes the boolean[] is an
 * out-parameter: implementations set element 0 to report the decision. onCertificate only receives
 * the result by value.
 */
public interface ProtocolListener
{

	/** 
	 * Reports a message.
	 * 
	 * @param level        level of message
	 * @param msg   message text           
	 */
	void onMessage(String level, String msg);
	
	/**
	 * Reports a prompt.
	 * @param id				prompt identification
	 * @param scope				scope
	 * @param message			message
	 */
	void onPrompt(String id, int scope, String message);
	
	/** Reports a warning. */
	void onWarning(int code, String message);
	
	/** Reports a code. */
	void onCode(int inputCode);
	
	/** Reports an error. */
	void onError(int code, String message);
	
	
	/** Reports information. */
	void onInfo(int clientCode, String message);
	
	
	/** 
	 * Asks for confirmation.
	 * 
	 * @param subjectName subject name   
	 * @param result result array to indicate the result                  
	 */
	void onConfirm(String subjectName, boolean[] result);
	
	
	/**
	 * 
	 * @param subjectName		subject name
	 * @param certificatContent	certificate content
	 * @param certificateInfoString		certificate information string
	 * @param issuerName		issuer name
	 * @param serialNumber		serial number
	 * @param result			result flag
	 */
	void onCertificate(String subjectName, String certificatContent, String certificateInfoString,
		String issuerName, String serialNumber, boolean result);
	
	
	/** 
	 * Reports the bytes of a certificate.
	 * 
	 * @param currentCertificateContent   certificate content      
	 * @param subjectCertificateInfoString subject name             
	 * @param certificateInfoString		certificate information string                
	 * @param issuerName  issuer name                  
	 * @param result   result array to indicate acceptance
	 */
	void onCertificateBytes(byte[] currentCertificateContent,
		String subjectCertificateInfoString, String certificateInfoString,
		String issuerName, boolean[] result);

	
	/** 
	 * Reports a status.
	 * 
	 * @param status a string about status information          
	 */
	void onStatus(String status);
	
	/** 
	 * Reports progress.
	 * 
	 * @param percent percentage complete         
	 */
	void onProgress(int percent);
	
	/**
	 * Reports an event.
	 * @param subjectName		subject name
	 * @param status			status
	 * @param eventContent		event content
	 */
	void onEvent(String subjectName, int status, String eventContent);
	
	/** 
	 * Reports a record.
	 * 
	 * @param length first int value      
	 * @param value long value            
	 * @param length2 second int value               
	 * @param content content of the byte array
	 */
	void onRecord(int length, long value, int length2, byte[] content);
}
