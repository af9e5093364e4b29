package juno.util;

import java.util.List;

public final class Lists
{
	private Lists()
	{
	}

	/**
	 * The last element, or null if the list is null or empty.
	 */
	public static <T> T getLast(final List<T> list)
	{
		return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
