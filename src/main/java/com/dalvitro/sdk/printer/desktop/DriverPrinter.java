/*
 * Prints through an installed system print service found by name. Between open and close the job
 * is collected in memory. close then hands the whole buffer either to a javax.print job with
 * AUTOSENSE flavor or to the lp command, as printProcessor selects.
 */
package com.dalvitro.sdk.printer.desktop;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterMakeAndModel;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.PrinterURI;

/* IMPRESORA DEL SISTEMA (javax.print); EL TRABAJO SE ENVIA AL CERRAR */
public class DriverPrinter extends PrinterSocket
{
	/* PRINT_RAW: BYTES AUTOSENSE POR javax.print; PRINT_ALT_CUPS: lp -o raw A LA COLA DE CUPS */
	public enum PrintProcessor
	{
		PRINT_RAW, PRINT_ALT_CUPS
	}

	public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;
	private final String printerName;
	/**
	 * Looked up lazily by service(), or given by the second constructor.
	 */
	private PrintService service;
	private ByteArrayOutputStream buffer;

	public DriverPrinter(String printerName)
	{
		this.printerName = printerName;
	}
	public DriverPrinter(PrintService service)
	{
		this(service.getName());
		this.service = service;
	}
	private PrintService service()
	{
		// Needs an exact name match. With several matches the last one wins, and while none is
		// found each call searches again.
		if (service == null)
			for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
				if (s.getName().equals(printerName))
					service = s;
		return service;
	}
	private String attribute(Class<? extends PrintServiceAttribute> category)
	{
		// service() is called first so the field is filled before use.
		Object value = service() == null ? null : service.getAttribute(category);
		return value == null ? null : value.toString();
	}
	public String getPrinterManufacturer()
	{
		return attribute(PrinterMakeAndModel.class);
	}
	public String getPrinterConnection()
	{
		return attribute(PrinterURI.class);
	}
	public String getPrinterInfo()
	{
		return attribute(PrinterInfo.class);
	}
	public PrinterResolution getPrinterResolution()
	{
		return service() == null ? null : (PrinterResolution) service.getDefaultAttributeValue(PrinterResolution.class);
	}
	/* NOMBRE DE LA COLA DE CUPS */
	public String destination()
	{
		return printerName;
	}
	@Override
	public void open(long timeout) throws IOException
	{
		// Fails at open, not at close, when the printer name is not installed.
		if (service() == null)
			throw new IOException("printer not found: " + printerName);
		buffer = new ByteArrayOutputStream();
	}
	@Override
	public boolean isConnected()
	{
		return buffer != null;
	}
	@Override
	public void close() throws IOException
	{
		if (buffer == null)
			return;
		byte[] data = buffer.toByteArray();
		// Cleared before printing, so the printer counts as closed even if printing throws, and a
		// second close does nothing.
		buffer = null;
		if (printProcessor == PrintProcessor.PRINT_ALT_CUPS)
			printCups(data);
		else
			try
			{
				service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
			}
			catch (PrintException e)
			{
				throw new IOException(e.getMessage(), e);
			}
	}
	private void printCups(byte[] data) throws IOException
	{
		// stderr is merged into stdout so one stream carries lp's messages.
		Process p = new ProcessBuilder("lp", "-d", destination(), "-o", "raw").redirectErrorStream(true).start();
		// Closing stdin tells lp that the job data has ended.
		try (OutputStream in = p.getOutputStream())
		{
			in.write(data);
		}
		// Output is read to the end before waitFor, so lp cannot stall on a full pipe.
		String output = new String(p.getInputStream().readAllBytes());
		try
		{
			if (p.waitFor() != 0)
				throw new IOException("lp: " + output.trim());
		}
		catch (InterruptedException e)
		{
			// An interruption kills lp and is reported as InterruptedIOException.
			p.destroy();
			throw new InterruptedIOException("lp interrupted");
		}
	}
	@Override
	public String name()
	{
		return printerName;
	}
	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		// Data goes one way only, so there is nothing to read.
		return -1;
	}
	@Override
	public void writeByte(int b)
	{
		buffer.write(b);
	}
	@Override
	public void write(byte[] b, int off, int len)
	{
		buffer.write(b, off, len);
	}
}
