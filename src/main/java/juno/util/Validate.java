/*
 * A single static null check; the private constructor blocks instances.
 */
package juno.util;

public final class Validate
{
	private Validate()
	{
	}

	public static boolean isNull(final Object o)
	{
		return o == null;
	}
}
