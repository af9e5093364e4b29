/*
 * Drains input streams into memory and closes resources while ignoring errors.
 */
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream utilities. The read* methods don't close the stream.
 */
public final class IOUtils
{
	private IOUtils()
	{
	}

	public static byte[] readByteArray(final InputStream in) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KiB chunks; read returns -1 only at the end of the stream, so this blocks
		// until the source is exhausted.
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static String readString(final InputStream in, final String charsetName) throws IOException
	{
		return new String(readByteArray(in), charsetName);
	}

	public static String readString(final InputStream in) throws IOException
	{
		return readString(in, "UTF-8");
	}

	/**
	 * Closes without throwing; accepts null.
	 */
	public static void closeQuietly(final AutoCloseable c)
	{
		if (c == null)
			return;
		try
		{
			// Any exception thrown by close is swallowed.
			c.close();
		}
		catch (Exception ignore)
		{
		}
	}
}
