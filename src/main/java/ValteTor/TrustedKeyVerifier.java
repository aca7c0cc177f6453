package ValteTor;

import java.util.Vector;

import belvomex.RSBContext;

/** 
 * Verifies an encoded key against a fingerprint or encoded value given
 * as input of the invocation context.
 * 
 */
public class TrustedKeyVerifier
{
	// Constants
	public static String allowedKeyText = InfoStrings.ALLOWED_KEY_LABEL;
	public static String allowedKeyTextAlt = InfoStrings.RSA_KEY_HEADER +
		InfoStrings.RSA_KEY_FOOTER;
	public static String keyHeaderText = InfoStrings.KEY_HEADER;
	public static String keyFooterText = InfoStrings.KEY_FOOTER;
	public static String certHeaderText = InfoStrings.CERT_HEADER;
	
	// Fields
	protected Vector pendingItems = new Vector();
	protected belvomex.RSBContext context = null;
	protected byte[] keyBytes = null;
	protected Vector queuedItems = new Vector();
	protected boolean enabled = true;
	private String subjectName = null;
	private String issuerName = null;
	private String serialText = null;
	private String algorithmName = null;
	private String digestName = null;
	private boolean trusted = true;

	/** 
	 * Attempts to verify an encoded key against a fingerprint or encoded value.
	 * 
	 * @param context invocation context               
	 * @param keyBytes encoded bytes of key                     
	 * @param trusted result returned when there is no context or no value to verify against                    
	 * @return boolean value                     
	 */
	public static boolean verifyKey(belvomex.RSBContext context, byte[] keyBytes, boolean trusted) 
	{
		// trusted is returned when there is no context, the input is empty, or the input is
		// "trusted".
		boolean verified = trusted;
		try
		{
			if (context == null)
				return trusted;

			// The input selects the check: "*" accepts any key. Otherwise it may be a hex or
			// base64 fingerprint, a PEM RSA public key, a PEM certificate, or bare base64 DER.
			String keyString = context.getInput(InfoStrings.VERIFY_INPUT_LABEL);
			if ((keyString == null) || (keyString.length() <= 0))
				return verified;
			else if (keyString.toLowerCase().equals("trusted"))
				return verified;
			else if (keyString.equals("*"))
				verified = true;

			else
			{
				KeyEncoding key = new KeyEncoding();
				key.load(keyBytes);

				// Hex fingerprint
				if (keyString.equalsIgnoreCase(key.hexFingerprint()))
					verified = true;

				// Base-64 fingerprint
				else if (keyString.equalsIgnoreCase(key.base64Fingerprint()))
					verified = true;

				// RSA key
				else if (keyString.startsWith("-----BEGIN RSA PUBLIC KEY-----"))
				{
					// Clean up the key text
					keyString = keyString.replaceAll("\r?\n", " ");
					// Line breaks first become spaces. Then every space becomes CRLF, and the
					// spaces inside the label are restored. This order matters so the BEGIN and
					// END lines are split correctly.
					keyString = keyString.replaceAll(" ", "\r\n");
					keyString = keyString.replaceAll("\r\nRSA\r\nPUBLIC\r\n",
						" RSA PUBLIC ");

					// Remove extra line breaks
					if (keyString.startsWith("\r"))
						keyString = keyString.substring(1);
					if (keyString.startsWith("\n"))
						keyString = keyString.substring(1);
					// A trailing CRLF is ensured because the comparison is exact text.
					if (!keyString.endsWith("\r\n"))
						keyString = keyString + "\r\n";

					// Must equal pemText exactly, including CRLF line ends.
					verified = key.pemText().equals(keyString);
				}

				// X509 certificate
				else if (keyString.startsWith("-----BEGIN CERTIFICATE-----"))
				{
					// Clean up the key text
					keyString = keyString.replaceAll(" ", "\r\n");
					// Only spaces become CRLF here, and existing line breaks stay as given.
					keyString = keyString.replaceAll("\r\nCERTIFICATE",
						" CERTIFICATE");

					// Remove extra line breaks
					if (keyString.startsWith("\r"))
						keyString = keyString.substring(1);
					if (keyString.startsWith("\n"))
						keyString = keyString.substring(1);
					if (!keyString.endsWith("\r\n"))
						keyString = keyString + "\r\n";

					key.loadText(keyString);
					byte[] compareBytes = key.derBytes();
					verified = true;
					// Lengths must match and every byte must be equal.
					if (compareBytes.length == keyBytes.length)
					{
						for (int i=0; i<keyBytes.length; i++)
						{
							if ((keyBytes[i] != compareBytes[i]))
							{
								verified = false;
								break;
							}
						}
					}
					else
						verified = false;
				}

				// Default is an encoded key without tag and line breaks
				else
				{
					// With no label, the text is decoded as DER and compared byte by byte.
					verified = true;
					KeyEncoding givenKey = new KeyEncoding();
					givenKey.loadText(keyString);
					if (givenKey.derBytes().length == keyBytes.length)
					{
						for (int n=0; n<keyBytes.length; n++)
						{
							if (keyBytes[n] != givenKey.derBytes()[n])
							{
								verified = false;
								break;
							}
						}
					}
					else
						verified = false;
				}
			}
		}

		// Error - return false, as if verification failed
		catch (Throwable ignore) { verified = false; }
		
		// Any exception makes the result false, whatever trusted was.
		return verified;
	}
	
}
