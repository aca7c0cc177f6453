package ValteTor;

/** 
 * Error raised by the cipher and hash classes.
 * 
 */
public class CryptoException extends Exception
{

	// Initializers
	/** 
	 * Constructor for class CryptoException
	 * 
	 * @param message error message                   
	 */
	public CryptoException(String message)
	{
		super(message);
	}

}
