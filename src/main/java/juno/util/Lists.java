package juno.util;

import java.util.List;

public final class Lists
{
	private Lists()
	{
	}

	/**
	 * El ultimo elemento, o null si la lista es null o vacia.
	 */
	public static <T> T getLast(final List<T> list)
	{
		return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
