package ValteTor;

import belvomex.RSBContext;

/**
 * The OAuth inputs of an invocation, with the content type and body of the
 * request they sign.
 *
 */
public class OAuthRequest
{
	String version;
	String token;
	String tokenSecret;
	String signMethod;
	String clientId;
	String clientSecret;
	String otherOptions;
	/**
	 * These start empty and the setters turn null into empty, so OAuthUtil can call equals on
	 * them.
	 */
	String contentType = "";
	String body = "";

	/**
	 * Reads the OAuth inputs of the context.
	 *
	 * @param context invocation context
	 */
	public static OAuthRequest fromContext(RSBContext context)
	{
		OAuthRequest request = new OAuthRequest();
		request.version = valueOf(context, "version");
		request.token = valueOf(context, "token");
		request.tokenSecret = valueOf(context, "token_secret");
		request.signMethod = valueOf(context, "sign_method");
		request.clientId = valueOf(context, "client_id");
		request.clientSecret = valueOf(context, "client_secret");
		request.otherOptions = valueOf(context, "other_options");
		return request;
	}

	private static String valueOf(RSBContext context, String name)
	{
		String value = context.getInput(name);
		// A missing input becomes empty, so no field is null after fromContext;
		// authorizationHeader calls equals and length on them.
		return value == null ? "" : value;
	}

	/** Sets the content type of the request. */
	public void setContentType(String contentType)
	{
		this.contentType = contentType == null ? "" : contentType;
	}

	/** Sets the request body. */
	public void setBody(String body)
	{
		this.body = body == null ? "" : body;
	}
}
