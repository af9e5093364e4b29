/*
 * Builds insertion-ordered maps from alternating key and value arguments, and reads typed values
 * from string-keyed maps by passing the looked-up value and its default to Convert.
 */
package juno.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps
{
	private Maps()
	{
	}

	/**
	 * Ordered map from key, value pairs.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> of(final Object... keyValues)
	{
		final Map<K, V> map = new LinkedHashMap<K, V>();
		// An odd last argument has no value and is skipped. With three arguments the loop stops
		// after i = 0, because 2 + 1 is not less than 3.
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			map.put((K) keyValues[i], (V) keyValues[i + 1]);
		return map;
	}

	public static String getString(final Map<String, ?> map, final String key, final String def)
	{
		return Convert.toString(map.get(key), def);
	}

	public static int getInt(final Map<String, ?> map, final String key, final int def)
	{
		return Convert.toInt(map.get(key), def);
	}

	public static float getFloat(final Map<String, ?> map, final String key, final float def)
	{
		return Convert.toFloat(map.get(key), def);
	}
}
