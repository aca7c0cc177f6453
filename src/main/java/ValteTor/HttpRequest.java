package ValteTor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import belvomex.RSBContext;

/**
 * Sends an HTTP request for a remote document, with the method, credentials,
 * cookies and server-certificate check that the invocation context gives.
 *
 */
public class HttpRequest implements CertPinOwner
{
	private RSBContext context;
	private String url = "";
	private String body = null;
	private String contentType = "";
	/**
	 * These headers are set after Cookie and Content-Type, so an entry with either name replaces
	 * them.
	 */
	private Hashtable headers = new Hashtable();
	private String response = null;
	/**
	 * The trust manager sets these during the handshake, so verifyCertificate can pass the same
	 * chain to the system trust check.
	 */
	private X509Certificate[] serverChain = null;
	private String serverAuthType = null;

	/**
	 * Constructor for class HttpRequest
	 *
	 * @param context invocation context
	 */
	public HttpRequest(RSBContext context)
	{
		this.context = context;
	}

	/** Sets the URL. */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/** Returns the URL. */
	public String getUrl()
	{
		return url;
	}

	/** Sets the request body. */
	public void setBody(String body)
	{
		this.body = body;
	}

	/** Returns the request body. */
	public String getBody()
	{
		return body;
	}

	/** Sets the content type of the body. */
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/** Adds a request header. */
	public void addHeader(String name, String value)
	{
		headers.put(name, value);
	}

	/** Returns the response text. */
	public String getResponse()
	{
		return response;
	}

	/**
	 * Sends the request and reads the response; a status of 400 or more
	 * throws, with the response text kept.
	 *
	 */
	public void send() throws Exception
	{
		String method = context.getInput("method");
		// A missing or empty method input means GET; other methods are upper-cased, so post
		// becomes POST.
		method = NetUtil.isEmpty(method) ? "GET" : method.toUpperCase();
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		// HttpURLConnection rejects MERGE as a method, so it goes out as POST with an
		// X-HTTP-Method header naming MERGE.
		if (method.equals("MERGE"))
		{
			connection.setRequestMethod("POST");
			connection.setRequestProperty("X-HTTP-Method", "MERGE");
		}
		else
			connection.setRequestMethod(method);

		final String user = context.getInput("user");
		final String password = context.getInput("password");
		// The scheme is BASIC when the authscheme input is missing or empty.
		final String scheme = NetUtil.isEmpty(context.getInput("authscheme")) ? "BASIC" : context.getInput("authscheme");
		if (!NetUtil.isEmpty(user))
		{
			connection.setAuthenticator(new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					// Credentials go only to a challenge of the chosen scheme, compared ignoring
					// case; any other challenge gets none.
					if (!getRequestingScheme().equalsIgnoreCase(scheme))
						return null;
					// A missing password is sent as an empty one.
					return new PasswordAuthentication(user, (password == null ? "" : password).toCharArray());
				}
			});
		}

		StringBuffer cookies = new StringBuffer();
		for (Enumeration names = context.getInputNames(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			if (!name.startsWith("cookie:"))
				continue;
			if (cookies.length() > 0)
				cookies.append("; ");
			// The seven characters of the cookie: prefix are dropped, so input cookie:sid with
			// value 42 gives sid=42. Cookies are joined by "; ".
			cookies.append(name.substring(7)).append('=').append(context.getInput(name));
		}
		if (cookies.length() > 0)
			connection.setRequestProperty("Cookie", cookies.toString());
		if (!NetUtil.isEmpty(contentType))
			connection.setRequestProperty("Content-Type", contentType);
		for (Enumeration names = headers.keys(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			connection.setRequestProperty(name, (String)headers.get(name));
		}

		if (connection instanceof HttpsURLConnection)
		{
			SSLContext ssl = SSLContext.getInstance("TLS");
			// The chain and auth type are stored before the pinning check runs, so that
			// verifyCertificate can read them.
			ssl.init(null, new TrustManager[] { new CertPinTrustManager(this)
			{
				public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws java.security.cert.CertificateException
				{
					serverChain = chain;
					serverAuthType = authType;
					super.checkServerTrusted(chain, authType);
				}
			} }, null);
			((HttpsURLConnection)connection).setSSLSocketFactory(ssl.getSocketFactory());
		}

		if (body != null)
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}

		int status = connection.getResponseCode();
		// Error statuses send their body on the error stream, which can be null; the response is
		// then empty.
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (in != null)
		{
			in.transferTo(data);
			in.close();
		}
		String type = connection.getContentType();
		// The charset comes from the Content-Type parameter with quotes removed;
		// charset="ISO-8859-1" decodes as ISO-8859-1, and UTF-8 is used when none is given.
		int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		response = data.toString(charset < 0 ? "UTF-8" : type.substring(charset + 8).replace("\"", "").trim());
		// The response is stored before the throw, so getResponse still gives the error body.
		if (status >= 400)
			throw new ClientException(status, "HTTP " + status + " " + connection.getResponseMessage());
	}

	/** Nothing is approved before the certificate is seen. */
	public boolean isPreApproved()
	{
		return false;
	}

	/** No certificate is pinned. */
	public CertificateRef pinnedCertificate()
	{
		return null;
	}

	/**
	 * Accepts the server certificate when the system's trust accepts its
	 * chain, or when it matches the server-certificate input.
	 *
	 */
	public void verifyCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accepted)
	{
		// The system's default trust store is consulted only when the certificate is not already
		// accepted. Any failure there leaves it rejected.
		if (!accepted[0])
		{
			try
			{
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore)null);
				((X509TrustManager)factory.getTrustManagers()[0]).checkServerTrusted(serverChain, serverAuthType);
				accepted[0] = true;
			}
			catch (Exception e)
			{
				accepted[0] = false;
			}
		}
		// TrustedKeyVerifier makes the final decision, given the context, the certificate and the
		// result so far.
		accepted[0] = TrustedKeyVerifier.verifyKey(context, encoded, accepted[0]);
	}
}
