package ValteTor;

import java.util.regex.Matcher;

/** 
 * Provides traversal of a stream of matched groups from a regular expression.
 * 
 */
class RegexCursor
{

	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int previousEnd = 0;
	private boolean matched = false;
	private String input = "";

	// Initializer
   /** 
	* Constructor for class RegexCursor
	* 
	* @param input string to apply the regular expression                   
	* @param matcher regular expression matcher object
	*/
	public RegexCursor(String input, Matcher matcher)
	{
		this.input = input;
		this.matcher = matcher;
		// reset positions on the first match, so hasMatch tells at once whether there is any
		// match.
		reset();
	}

	/** 
	 * Gets the value indicating whether a match is active.
	 * 
	 * @return boolean value                   
	 */
	public boolean hasMatch()
	{
		return matched;
	}

	/** 
	 * Invoked to advance the cursor to the next matched group.
	 * 
	 * @return boolean value                   
	 */
	public boolean advance()
	{
		boolean nextMatched = false;
		if (matcher != null)
		{
			nextMatched = matcher.find();
			if (nextMatched)
			{
				// previousEnd keeps the end of the prior match. A failed find leaves start and end
				// unchanged.
				previousEnd = end;
				start = matcher.start();
				end = matcher.end();
			}
		}
		
		matched = nextMatched;
		return nextMatched;
	}

	/** 
	 * Retrieves the currently matched string.
	 * 
	 * @param  index matched group index
	 * @return String                   
	 */
	public String group(int index)
	{
		// Needs a non-null matcher and an active match, otherwise Matcher throws.
		return matcher.group(index);
	}

	/** 
	 * Resets the match enumeration.
	 * 
	 */
	public void reset()
	{
		if (matcher != null)
			matcher.reset();
		
		start = 0;
		end = 0;
		previousEnd = 0;
		
		// advance already sets matched, and the assignment repeats that value.
		matched = advance();
	}
}
