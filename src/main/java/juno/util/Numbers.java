package juno.util;

public final class Numbers
{
	private Numbers()
	{
	}

	/**
	 * Rounds to {@code places} decimal places.
	 */
	public static double roundAvoid(final double value, final int places)
	{
		final double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}
}
