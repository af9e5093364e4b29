package juno.io;

import java.io.File;

/**
 * Utilidades de rutas.
 */
public final class Paths
{
	private Paths()
	{
	}

	/**
	 * Une las partes con el separador del sistema.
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
