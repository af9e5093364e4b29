package juno.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Class Sets.
 */
public final class Sets
{
	/**
	 * ACCESO PROHIBIDO.
	 */
	private Sets()
	{
		super();
	}

	/**
	 * Checks if is empty or null.
	 *
	 * @param set the set
	 * @return true, if is empty
	 */
	public static boolean isEmpty(final Set set)
	{
		return set == null || set.isEmpty();
	}

	/**
	 * Useful when you have several values and they will fit in a set.
	 *
	 * @param <T> the generic type
	 * @param elements the elements
	 * @return the linked hash set
	 */
	public static <T> LinkedHashSet<T> of(final T... elements)
	{
		if (Validate.isNull(elements))
			return null;

		final LinkedHashSet<T> set = new LinkedHashSet<T>(elements.length);
		for (final T e : elements)
			set.add(e);
		return set;
	}
}
