/*
 * Each toX method first takes a value of the matching type directly, then parses its trimmed text,
 * falling back to the default on any failure.
 */
package juno.util;

/**
 * Lenient conversions: they never throw, they return the default value.
 */
public final class Convert
{
	private Convert()
	{
	}

	public static int toInt(final Object value, final int def)
	{
		// Numbers are narrowed rather than rounded: 3.9 gives 3.
		if (value instanceof Number)
			return ((Number) value).intValue();
		try
		{
			// A null value throws a NullPointerException here, which the catch turns into def.
			return Integer.parseInt(value.toString().trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static int toInt(final Object value)
	{
		return toInt(value, 0);
	}

	public static float toFloat(final Object value, final float def)
	{
		if (value instanceof Number)
			return ((Number) value).floatValue();
		try
		{
			return Float.parseFloat(value.toString().trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static float toFloat(final Object value)
	{
		return toFloat(value, 0f);
	}

	public static boolean toBool(final Object value, final boolean def)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		// Null or blank gives def; any other text except "true", in any case, gives false, so
		// "yes" gives false.
		return Strings.isBlank(value == null ? null : value.toString()) ? def
				: Boolean.parseBoolean(value.toString().trim());
	}

	public static String toString(final Object value, final String def)
	{
		return value == null ? def : value.toString();
	}

	/**
	 * The text of the value, or "" if it is null.
	 */
	public static String toString(final Object value)
	{
		return toString(value, "");
	}
}
