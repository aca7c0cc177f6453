package ValteTor;

/** 
 * Provider backed by an instance of a class loaded by name.
 * 
 */
class ReflectiveInstance extends CryptoProvider
{

	private String className = "";
	private Object instance = null;
	
	// Initializer
	/** 
	 * Constructor for class ReflectiveInstance
	 * 
	 * @param className class name 
	 * @exception ClassNotFoundException java class not found                 
	 * @exception IllegalAccessException java class illegal access                 
	 * @exception InstantiationException java class initiation with error                    
	 */
	public ReflectiveInstance(String className)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		// The class is loaded and instantiated before its name is stored. Either failure
		// propagates and no object is created.
		this.instance = createInstance(Class.forName(className));
		this.className = className;
	}

	/** 
	 * Gets the name of the provider.
	 * 
	 * @return String                   
	 */
	public String getName()
	{
		// The provider name is the class name given.
		return this.className;
	}

}
