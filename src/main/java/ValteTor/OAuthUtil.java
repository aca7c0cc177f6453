package ValteTor;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Vector;

/**
 * OAuth 1.0 and 2.0 Authorization headers, and the percent-encoding they use.
 *
 */
public class OAuthUtil
{
	/**
	 * Percent-encodes a value per RFC 3986: letters, digits and -._~ stay as they are.
	 *
	 */
	public static String percentEncode(String value)
	{
		TextCodec codec = new TextCodec(null, null);
		codec.setFormat(3);
		codec.setUppercaseHex(true);
		// With these settings '~' is kept, and '*' and '@' are encoded, as RFC 3986 unreserved
		// characters require.
		codec.setSafeChar('*', false);
		codec.setSafeChar('@', false);
		codec.setSafeChar('~', true);
		byte[] data = CertUtils.toBytes(value);
		codec.setInputData(data, 0, data.length);
		codec.encode();
		return CertUtils.toText(codec.getOutputData());
	}

	/**
	 * Returns the Authorization header of a request: a bearer token for
	 * OAuth 2.0, a signed OAuth 1.0 header otherwise.
	 *
	 * @param request the OAuth inputs, content type and body
	 * @param method HTTP method
	 * @param url the URL with its query
	 */
	public static String authorizationHeader(OAuthRequest request, String method, String url)
	{
		// Only the exact version "2.0" gives a bearer token, and no signature is made for it.
		if (request.version.equals("2.0"))
			return "Bearer " + request.token;

		Vector oauth = new Vector();
		oauth.addElement(new NameValuePair("oauth_consumer_key", request.clientId));
		// oauth_token is left out when the token is empty.
		if (request.token.length() > 0)
			oauth.addElement(new NameValuePair("oauth_token", request.token));
		oauth.addElement(new NameValuePair("oauth_signature_method", request.signMethod));
		// The timestamp is in whole seconds since the epoch.
		oauth.addElement(new NameValuePair("oauth_timestamp", "" + System.currentTimeMillis() / 1000));
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		// Sixteen random bytes give a nonce of 32 hex characters.
		oauth.addElement(new NameValuePair("oauth_nonce", CertUtils.toText(TextCodec.hexEncode(nonce, false))));
		oauth.addElement(new NameValuePair("oauth_version", "1.0"));
		// The other_options pairs go into the header, and into the signature base unless named
		// realm.
		oauth.addAll(NameValuePair.parse(request.otherOptions));

		// The key is the encoded client secret, then &, then the encoded token secret; with no
		// token secret it ends in '&'. PLAINTEXT sends this key as the signature.
		String key = percentEncode(request.clientSecret) + "&" + percentEncode(request.tokenSecret);
		String signature = key;
		if (!request.signMethod.equalsIgnoreCase("PLAINTEXT"))
		{
			// Signature base string (RFC 5849, 3.4.1)
			Vector params = new Vector();
			int query = url.indexOf('?');
			if (query >= 0)
				addParameters(params, url.substring(query + 1));
			// Form body parameters are signed only when the content type matches exactly.
			if (request.contentType.equals("application/x-www-form-urlencoded"))
				addParameters(params, request.body);
			for (int i = 0; i < oauth.size(); i++)
			{
				NameValuePair pair = (NameValuePair)oauth.elementAt(i);
				if (!pair.matchesName("realm"))
					params.addElement(percentEncode(pair.getName()) + "=" + percentEncode(pair.getValue()));
			}
			// The pairs are sorted as whole encoded name=value strings.
			Collections.sort(params);
			StringBuffer normalized = new StringBuffer();
			for (int i = 0; i < params.size(); i++)
			{
				if (i > 0)
					normalized.append('&');
				normalized.append(params.elementAt(i));
			}
			// The base string is the method, the encoded URL without its query and the joined
			// list, with & between them; the list is encoded a second time here.
			String base = method.toUpperCase() + "&" + percentEncode(query >= 0 ? url.substring(0, query) : url) + "&" + percentEncode(normalized.toString());

			TextCodec codec = new TextCodec(null, null);
			codec.setFormat(10);
			codec.setHmacKey(key);
			byte[] data = CertUtils.toBytes(base);
			codec.setInputData(data, 0, data.length);
			codec.encode();
			byte[] digest = codec.getOutputData();
			codec.setFormat(1);
			codec.setLineBreak(false);
			codec.setInputData(digest, 0, digest.length);
			codec.encode();
			signature = CertUtils.toText(codec.getOutputData());
		}
		// The signature is added after the base string is built, so it is not signed itself.
		oauth.addElement(new NameValuePair("oauth_signature", signature));

		StringBuffer header = new StringBuffer("OAuth ");
		for (int i = 0; i < oauth.size(); i++)
		{
			NameValuePair pair = (NameValuePair)oauth.elementAt(i);
			if (i > 0)
				header.append(", ");
			// Names and values are percent-encoded again here, including the signature.
			header.append(percentEncode(pair.getName())).append("=\"").append(percentEncode(pair.getValue())).append('"');
		}
		return header.toString();
	}

	/**
	 * Adds the name=value pairs of a query or form body, decoded and encoded again.
	 *
	 */
	private static void addParameters(Vector params, String query)
	{
		TextCodec codec = new TextCodec(null, null);
		codec.setFormat(3);
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			// Empty pieces from '&&' or a trailing '&' are skipped. A piece with no '=' counts as
			// a name with an empty value.
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
			// Decoding first and then encoding again gives one encoding for a value, however it
			// was sent.
			params.addElement(percentEncode(decode(codec, name)) + "=" + percentEncode(decode(codec, value)));
		}
	}

	private static String decode(TextCodec codec, String text)
	{
		byte[] data = CertUtils.toBytes(text);
		// Decoding reads the output side and fills the input side, so the buffers swap roles here.
		codec.setOutputData(data, 0, data.length);
		codec.decode();
		return CertUtils.toText(codec.getInputData());
	}
}
