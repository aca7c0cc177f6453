package ValteTor;

/**
 * Error raised by the library: an error code with its message,
 * or a wrapped exception.
 *
 */
public class ClientException extends RuntimeException
{
	private int code;

	public ClientException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ClientException(Throwable e)
	{
		super(describe(e), e);
		this.code = (e instanceof ClientException) ? ((ClientException)e).getCode() : 0;
	}

	public ClientException(Throwable e, int code, String message)
	{
		super(message, e);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * Returns the text of an exception: its message, or its class name when it has none.
	 *
	 */
	public static String describe(Throwable e)
	{
		String message = e.getMessage();
		return (message == null || message.length() == 0) ? e.getClass().getName() : message;
	}
}
