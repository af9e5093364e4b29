/*
 * Sends job bytes to a printer over a plain TCP socket. open creates the socket and close drops
 * it, and every write is flushed at once.
 */
package com.dalvitro.sdk.printer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* IMPRESORA DE RED, TCP EN CRUDO (PUERTO 9100 POR DEFECTO) */
public class NetPrinter extends PrinterSocket
{
	/**
	 * The whole string must match, so "printer:9101" splits into host and port. A value with more
	 * than one colon is used whole as the host, with port 9100.
	 */
	private static final Pattern HOST_PORT = Pattern.compile("([^:]+):(\\d+)");

	public final InetSocketAddress socketAddress;
	private Socket socket;

	public NetPrinter(String host, int port)
	{
		// No name lookup happens here; open resolves the host on each connect.
		socketAddress = InetSocketAddress.createUnresolved(host, port);
	}
	/* "host" O "host:puerto" */
	public NetPrinter(String host)
	{
		this(HOST_PORT.matcher(host), host);
	}
	private NetPrinter(Matcher m, String host)
	{
		this(m.matches() ? m.group(1) : host, m.matches() ? Integer.parseInt(m.group(2)) : 9100);
	}
	/* timeout: ms PARA CONECTAR Y PARA CADA LECTURA */
	@Override
	public void open(long timeout) throws IOException
	{
		// The socket is stored only after connecting succeeds. On failure it is closed and the
		// field keeps its old value.
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(socketAddress.getHostString(), socketAddress.getPort()), (int) timeout);
			// The same timeout applies to reads, so read throws SocketTimeoutException when the
			// printer stays silent that long.
			s.setSoTimeout((int) timeout);
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
		socket = s;
	}
	@Override
	public boolean isConnected()
	{
		return socket != null && socket.isConnected() && !socket.isClosed();
	}
	@Override
	public void close() throws IOException
	{
		if (socket != null)
			socket.close();
		socket = null;
	}
	@Override
	public String name()
	{
		return socketAddress.getHostString();
	}
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		return socket.getInputStream().read(buffer, offset, length);
	}
	@Override
	public void writeByte(int b) throws IOException
	{
		socket.getOutputStream().write(b);
		socket.getOutputStream().flush();
	}
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		socket.getOutputStream().write(b, off, len);
		socket.getOutputStream().flush();
	}
	@Override
	public String toString()
	{
		return socketAddress.getHostString() + ":" + socketAddress.getPort();
	}
}
