package ValteTor;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import belvomex.RSBContext;

/**
 * Helpers for the documents of a request: empty values, local files and URL encoding.
 *
 */
public class NetUtil
{
	/**
	 * Returns whether a value is null or empty.
	 *
	 */
	public static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Returns the bytes of a local document.
	 *
	 * @param context invocation context
	 * @param path a relative or absolute path, or a file:// URI
	 */
	public static byte[] readFile(RSBContext context, String path)
	{
		try
		{
			// A path starting with file: is parsed as a URI, so its percent-escapes are decoded.
			// Any other path is taken as a file name.
			File file = path.startsWith("file:") ? new File(new URI(path)) : new File(path);
			return Files.readAllBytes(file.toPath());
		}
		catch (Exception e)
		{
			// Every failure, including a malformed URI or a missing file, is rethrown with the
			// path in the message.
			throw new StackTraceException("Cannot read the document '" + path + "': " + ClientException.describe(e));
		}
	}

	/**
	 * URL-encodes a parameter value.
	 *
	 */
	public static String urlEncode(String value)
	{
		TextCodec codec = new TextCodec(null, null);
		codec.setFormat(3);
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		codec.setInputData(data, 0, data.length);
		codec.encode();
		return CertUtils.toText(codec.getOutputData());
	}
}
