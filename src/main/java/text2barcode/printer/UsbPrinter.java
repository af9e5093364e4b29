/*
 * Adapts a USB device to the PrinterSocket stream interface. The static find methods look a device
 * up through one shared UsbManager and wrap it only when its first interface reports the printer
 * class. open obtains a pipe from the device, reads and writes go straight through that pipe, and
 * close releases it and clears the field so isConnected reports false again.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.usb4java.BufferUtils;
import org.usb4java.LibUsb;

import welrivan.UsbDevice;
import welrivan.UsbManager;
import welrivan.UsbPipe;

public class UsbPrinter extends PrinterSocket
{
	/**
	 * One manager, created when the class loads, serves every instance and every static lookup.
	 */
	private static final UsbManager USB4;

	static
	{
		USB4 = new UsbManager();
	}

	public final UsbDevice device;

	/**
	 * Non-null only between open and close, which is what isConnected reports.
	 */
	UsbPipe pipe;

	public UsbPrinter(UsbDevice device)
	{
		this.device = device;
	}

	public UsbPrinter(int port)
	{
		this(USB4.findByPort(port));
	}

	public static UsbPrinter findBySerialNumber(String sn)
	{
		UsbDevice device = USB4.findBySerialNumber(sn);
		if (device == null) return null;
		// Only interface 0 is checked, so a device whose printer interface sits at another index
		// yields null.
		return device.getInterfaceClass(0) == LibUsb.CLASS_PRINTER ? new UsbPrinter(device) : null;
	}

	public static UsbPrinter findByPort(int port)
	{
		UsbDevice device = USB4.findByPort(port);
		if (device == null) return null;
		return device.getInterfaceClass(0) == LibUsb.CLASS_PRINTER ? new UsbPrinter(device) : null;
	}

	public UsbPrinter findByVendorAndProductId(int vid, int pid)
	{
		UsbDevice device = USB4.findByVendorAndProductId(vid, pid);
		if (device == null) return null;
		return device.getInterfaceClass(0) == LibUsb.CLASS_PRINTER ? new UsbPrinter(device) : null;
	}

	public static List<UsbPrinter> getDevices()
	{
		List<UsbDevice> devices = USB4.getDevices();
		List<UsbPrinter> printers = new ArrayList<>(devices.size());
		// Unlike the find methods, this wraps each device without checking its interface class.
		for (UsbDevice device : devices) printers.add(new UsbPrinter(device));
		return printers;
	}

	@Override
	public void open(long timeount) throws IOException
	{
		pipe = device.open();
	}

	@Override
	public boolean isConnected() throws IOException
	{
		return pipe != null;
	}

	@Override
	public void close()
	{
		if (pipe != null)
		{
			pipe.close();
			pipe = null;
		}
	}

	@Override
	public String name()
	{
		// The port number alone serves as the printer's name.
		return "" + device.portNumber;
	}

	@Override
	public String toString()
	{
		return "USB:" + device.portNumber + ", " + device.deviceDescriptor.dump();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		return pipe.read(buffer, offset, length);
	}

	@Override
	public void writeByte(int b) throws IOException
	{
		// After put the position is 1; flip sets limit 1 and position 0 so the pipe sends exactly
		// that one byte.
		ByteBuffer buffer = BufferUtils.allocateByteBuffer(1);
		buffer.put((byte) b);
		buffer.flip(); //must flip the buffer before writing
		pipe.write(buffer);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		pipe.write(b, off, len);
	}
}
