/*
 * Returns the JDK's basic Base64 encoder and decoder, so the output matches java.util.Base64
 * exactly.
 */
package juno.util;

/**
 * Facade of {@link java.util.Base64}.
 */
public final class Base64
{
	private Base64()
	{
	}

	public static java.util.Base64.Encoder getEncoder()
	{
		return java.util.Base64.getEncoder();
	}

	public static java.util.Base64.Decoder getDecoder()
	{
		return java.util.Base64.getDecoder();
	}
}
