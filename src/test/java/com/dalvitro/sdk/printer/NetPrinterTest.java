/*
 * Tests NetPrinter against sockets on the loopback interface. In the first test, a local server
 * reads a 256-byte job containing every byte value and compares it with what was sent. In the
 * second, opening a port where nothing listens must throw IOException.
 */
package com.dalvitro.sdk.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class NetPrinterTest
{
	@Test
	void jobArrivesByteForByte() throws Exception
	{
		byte[] job = new byte[256];
		for (int i = 0; i < job.length; i++)
			job[i] = (byte) i;
		// Port 0 picks a free port; the server is bound to loopback only, with a backlog of one
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// accept blocks, so it runs on another thread while this thread connects. readAllBytes
			// returns only at end of stream, which the printer's close(0) provides.
			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() ->
			{
				try (Socket s = server.accept())
				{
					return s.getInputStream().readAllBytes();
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			});
			// This test gives the address as a single "host:port" string; the next test passes
			// host and port separately.
			NetPrinter printer = new NetPrinter("127.0.0.1:" + server.getLocalPort());
			printer.open(2000);
			printer.write(job);
			printer.close(0);
			assertArrayEquals(job, received.get());
		}
	}
	@Test
	void openFailsWhenNothingListens() throws Exception
	{
		int port;
		// Binding and then closing the server yields a port that had a listener a moment ago and
		// now has none, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = closed.getLocalPort();
		}
		assertThrows(IOException.class, () -> new NetPrinter("127.0.0.1", port).open(1000));
	}
}
