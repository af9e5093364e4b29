/*
 * Converts each value with String.valueOf, so null elements become the string "null".
 */
package juno.util;

public final class Collect
{
	private Collect()
	{
	}

	public static String[] toArrayString(final Object... values)
	{
		final String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = String.valueOf(values[i]);
		return result;
	}
}
