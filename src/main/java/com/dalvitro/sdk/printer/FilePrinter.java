/*
 * Printer target that appends job bytes to a file. open creates the stream, writes go straight to
 * it, and close releases it.
 */
package com.dalvitro.sdk.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/* ESCRIBE EL TRABAJO, YA CODIFICADO, EN UN ARCHIVO */
public class FilePrinter extends PrinterSocket
{
	private final File file;
	private final String charset;
	private OutputStream out;

	public FilePrinter(File file, String charset)
	{
		this.file = file;
		this.charset = charset;
	}
	public String getCharset()
	{
		return charset;
	}
	@Override
	public void open(long timeout) throws IOException
	{
		// Append mode, so successive jobs pile up in the same file.
		out = new FileOutputStream(file, true);
	}
	@Override
	public boolean isConnected()
	{
		// Connected means between open and close.
		return out != null;
	}
	@Override
	public void close() throws IOException
	{
		if (out != null)
			out.close();
		out = null;
	}
	@Override
	public String name()
	{
		return file.getAbsolutePath();
	}
	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		// A file gives nothing back, so reads always report end of stream.
		return -1;
	}
	@Override
	public void writeByte(int b) throws IOException
	{
		out.write(b);
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}
}
