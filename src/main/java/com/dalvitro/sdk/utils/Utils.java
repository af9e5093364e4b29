/*
 * Static helpers that join strings and round a double to a number of decimal places.
 */
package com.dalvitro.sdk.utils;

public class Utils
{
	public static String join(String[] parts, String separator)
	{
		return String.join(separator, parts);
	}
	/* REDONDEA A N DECIMALES */
	public static double roundAvoid(double value, int places)
	{
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}
}
