package com.dalvitro.sdk.printer;

import java.io.IOException;

/* CONEXION A UNA IMPRESORA: open, write, close */
public abstract class PrinterSocket
{
	/* ESPERA EN ms ANTES DE CERRAR, PARA QUE LA IMPRESORA TERMINE DE RECIBIR */
	public long disconnectionTimeout = 500;

	public abstract void open(long timeout) throws IOException;
	public abstract boolean isConnected() throws IOException;
	public abstract void close() throws IOException;
	/* NOMBRE PARA RECREAR LA IMPRESORA (HOST, RUTA, NOMBRE DEL DRIVER) */
	public abstract String name();
	public abstract int read(byte[] buffer, int offset, int length) throws IOException;
	public abstract void writeByte(int b) throws IOException;
	public abstract void write(byte[] b, int off, int len) throws IOException;

	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}
	public void close(long wait) throws IOException
	{
		try
		{
			if (wait > 0)
				Thread.sleep(wait);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		close();
	}
	@Override
	public String toString()
	{
		return name();
	}
}
