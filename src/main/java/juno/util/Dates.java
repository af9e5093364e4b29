package juno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with {@link SimpleDateFormat} patterns.
 */
public final class Dates
{
	/** Formats the server returns, from the longest to the shortest. */
	private static final String[] SERVER_PATTERNS = {
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	private Dates()
	{
	}

	public static String format(final String pattern, final Date date)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Formats the current date.
	 */
	public static String format(final String pattern)
	{
		return format(pattern, new Date());
	}

	public static String dateFormat(final long millis)
	{
		return format("yyyy-MM-dd", new Date(millis));
	}

	public static String dateTimeFormat(final Date date)
	{
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	public static String dateTimeFormat(final long millis)
	{
		return dateTimeFormat(new Date(millis));
	}

	public static Date parseDate(final String text, final String pattern) throws ParseException
	{
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * Parses a date from the server: ISO with zone, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
	 */
	public static Date toDate(final String text) throws ParseException
	{
		ParseException error = null;
		for (final String pattern : SERVER_PATTERNS)
		{
			try
			{
				return parseDate(text, pattern);
			}
			catch (ParseException e)
			{
				error = e;
			}
		}
		throw error;
	}
}
