package ValteTor;

/** 
 * Denotes a range of sizes: from min to max in steps of step.
 * 
 */
public class KeySpec
{

	// Private fields
	private int min;
	private int max;
	private int step;

	// Initializers
	/** 
	 * Constructor for class KeySpec
	 * 
	 * @param min minimum size                   
	 * @param max maximum size                   
	 * @param step step between two sizes                   
	 */
	public KeySpec(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	/** 
	 * Gets the minimum size.
	 * 
	 * @return integer value                   
	 */
	public int min()
	{
		return min;
	}

	/** 
	 * Gets the maximum size.
	 * 
	 * @return integer value                   
	 */
	public int max()
	{
		return max;
	}

	/** 
	 * Gets the step between two sizes.
	 * 
	 * @return integer value                   
	 */
	public int step()
	{
		return step;
	}

}
