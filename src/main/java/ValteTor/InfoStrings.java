package ValteTor;

/**
 * Labels and text of the operations' descriptions, and the key and
 * certificate headers.
 *
 */
public class InfoStrings
{
	/** Name of the input that holds the accepted server certificate. */
	public static final String VERIFY_INPUT_LABEL = "sslservercert";

	public static final String ALLOWED_KEY_LABEL = "Accepted server certificate";
	/**
	 * Each PEM header and footer line below ends with CRLF.
	 */
	public static final String RSA_KEY_HEADER = "-----BEGIN RSA PUBLIC KEY-----\r\n";
	public static final String RSA_KEY_FOOTER = "-----END RSA PUBLIC KEY-----\r\n";
	public static final String KEY_HEADER = "-----BEGIN PUBLIC KEY-----\r\n";
	public static final String KEY_FOOTER = "-----END PUBLIC KEY-----\r\n";
	public static final String CERT_HEADER = "-----BEGIN CERTIFICATE-----\r\n";

	/** The request inputs that the operations do not list themselves. */
	public static final String SERVER_CERT_INPUT_INFO = "<input name=" + VERIFY_INPUT_LABEL + " desc='The SSL certificate accepted from the server: * for any, " +
		"its hex or Base64 fingerprint, or its PEM text. Certificates that the system trusts are always accepted.' />";
	public static final String u = "";
	public static final String t = "";
	public static final String f = "";
	public static final String q = "";
	public static final String s = "";
}
