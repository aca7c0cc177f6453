package ValteTor;

/** 
 * Static text helpers.
 * 
 */
class TextUtil
{

	/** 
	 * Returns true if both strings are equal, or both null.
	 * 
	 * @param s1 first string                   
	 * @param s2 second string                   
	 * @return boolean value                   
	 */
	static boolean areEqual(String s1, String s2)
	{
		// Two nulls count as equal. null against a non-null string is false whichever side holds
		// the null.
		return (s1 == null) ? (s2 == null) : s1.equals(s2);
	}

}
