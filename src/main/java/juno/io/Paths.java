package juno.io;

import java.io.File;

/**
 * Path utilities.
 */
public final class Paths
{
	private Paths()
	{
	}

	/**
	 * Joins the parts with the system separator.
	 */
	public static String join(final Object... parts)
	{
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				sb.append(File.separator);
			sb.append(parts[i]);
		}
		return sb.toString();
	}
}
