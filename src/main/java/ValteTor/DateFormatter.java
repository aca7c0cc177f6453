package ValteTor;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * Formats dates as text.
 * 
 */
class DateFormatter
{

	/** 
	 * Formats a date with a SimpleDateFormat pattern.
	 * 
	 * @param date date to format                   
	 * @param pattern SimpleDateFormat pattern                   
	 * @return formatted text, empty for no date                   
	 */
	public static String format(Date date, String pattern)
	{
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern).format(date);
	}

}
