package ValteTor;

/** 
 * The default crypto provider.
 * 
 */
class DefaultCryptoProvider extends CryptoProvider
{

	/** 
	 * Gets the name of the provider.
	 * 
	 * @return String                   
	 */
	public String getName()
	{
		return "/n software Default Crypto Provider";
	}

}
