/*
 * Whole-file helpers: reads load all the bytes and then decode them, writes replace the file or
 * append encoded text to it, and copy overwrites the target.
 */
package juno.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;

/**
 * File utilities.
 */
public final class Files
{
	private Files()
	{
	}

	public static byte[] readByteArray(final File file) throws IOException
	{
		return java.nio.file.Files.readAllBytes(file.toPath());
	}

	public static String readString(final File file, final Charset charset) throws IOException
	{
		return new String(readByteArray(file), charset);
	}

	public static String readString(final File file, final String charsetName) throws IOException
	{
		// An unknown charset name throws UnsupportedEncodingException.
		return new String(readByteArray(file), charsetName);
	}

	public static String readString(final File file) throws IOException
	{
		return readString(file, StandardCharsets.UTF_8);
	}

	public static void write(final File file, final CharSequence data, final boolean append, final String charset)
			throws IOException
	{
		// With append set to false an existing file is truncated; the stream is closed even when
		// the write fails.
		try (OutputStream out = new FileOutputStream(file, append))
		{
			out.write(data.toString().getBytes(charset));
		}
	}

	public static void write(final File file, final CharSequence data) throws IOException
	{
		// Replaces the file content with the text encoded as UTF-8.
		write(file, data, false, "UTF-8");
	}

	/**
	 * Copies src to dst, replacing dst if it exists.
	 */
	public static void copy(final File src, final File dst) throws IOException
	{
		java.nio.file.Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
