package juno.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * String utilities, null-safe.
 */
public final class Strings
{
	private Strings()
	{
	}

	public static boolean isEmpty(final CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(final CharSequence s)
	{
		return !isEmpty(s);
	}

	public static boolean isBlank(final CharSequence s)
	{
		return s == null || s.toString().trim().isEmpty();
	}

	public static String trim(final String s)
	{
		return s == null ? null : s.trim();
	}

	public static String join(final Iterable<?> items, final String sep)
	{
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (final Object item : items)
		{
			if (!first)
				sb.append(sep);
			first = false;
			sb.append(item);
		}
		return sb.toString();
	}

	public static String join(final Object[] items, final String sep)
	{
		return join(Arrays.asList(items), sep);
	}

	/**
	 * Joins with ", " the result of {@code mapper} on each element.
	 */
	public static <T> String join(final Iterable<T> items, final Function<? super T, ?> mapper)
	{
		final List<Object> mapped = new ArrayList<Object>();
		for (final T item : items)
			mapped.add(mapper.apply(item));
		return join(mapped, ", ");
	}

	public static String concat(final Iterable<?> parts)
	{
		return join(parts, "");
	}

	public static String concat(final Object... parts)
	{
		return join(parts, "");
	}

	/**
	 * Text between {@code start} and {@code end}; null if {@code start} is missing,
	 * up to the end if {@code end} is missing.
	 */
	public static String subStr(final String s, final String start, final String end)
	{
		int begin = s.indexOf(start);
		if (begin == -1)
			return null;
		begin += start.length();
		final int stop = s.indexOf(end, begin);
		return s.substring(begin, stop == -1 ? s.length() : stop);
	}

	/**
	 * Splits at a literal separator (not a regex). With {@code keepSep} each
	 * piece keeps its separator at its end. An empty trailing piece is left out.
	 */
	public static List<String> splitNonRegex(final String s, final String sep, final boolean keepSep)
	{
		final List<String> result = new ArrayList<String>();
		int from = 0;
		int i;
		while ((i = s.indexOf(sep, from)) != -1)
		{
			result.add(s.substring(from, keepSep ? i + sep.length() : i));
			from = i + sep.length();
		}
		if (from < s.length())
			result.add(s.substring(from));
		return result;
	}

	/**
	 * Cuts to {@code max} characters ending in "...".
	 */
	public static String abbreviate(final String s, final int max)
	{
		if (s == null || s.length() <= max)
			return s;
		return s.substring(0, max - 3) + "...";
	}
}
