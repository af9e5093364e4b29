/*
 * Printer target that writes job bytes straight to a given stream. It always counts as connected
 * and has no real open step.
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.io.OutputStream;

/* ESCRIBE EL TRABAJO EN UN STREAM (System.out); close SOLO VACIA EL STREAM */
public class OutputStreamPrinter extends PrinterSocket
{
	private final OutputStream out;

	public OutputStreamPrinter(OutputStream out)
	{
		this.out = out;
	}
	@Override
	public void open(long timeout)
	{
	}
	@Override
	public boolean isConnected()
	{
		return true;
	}
	@Override
	public void close() throws IOException
	{
		// Only flushes, so a shared stream such as System.out stays usable after the job.
		out.flush();
	}
	@Override
	public String name()
	{
		return out == System.out ? "System.out" : out.getClass().getSimpleName();
	}
	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		// No status can be read back.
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
