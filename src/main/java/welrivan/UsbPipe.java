/*
 * Does synchronous bulk transfers on one interface of a UsbDevice, using the in and out endpoint
 * addresses and the interface number that UsbDevice.open fills in. It has no handle of its own:
 * every call goes through the device's deviceHandle, so the device must be open. close releases
 * the claimed interface and then closes the device's handle, which ends every other pipe made on
 * that device too.
 */
package welrivan;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.usb4java.BufferUtils;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

public class UsbPipe implements Closeable {
	
	public final UsbDevice device; 
	/**
	 * -1 means no interface has been claimed.
	 */
	public int claimedInterface = -1;
	public byte in_endpoint;
	public byte out_endpoint;
	/**
	 * Transfer timeout in milliseconds for reads and writes.
	 */
	public long timeout = 5000;
	
	public UsbPipe(UsbDevice device) {
		this.device = device;
	}
	
	public boolean isDetach(int inter) {
		// kernelDriverActive gives 1 when a driver is bound, 0 when none is, and a negative code
		// on error, so errors count as not bound.
		return (LibUsb.kernelDriverActive(device.deviceHandle, inter) == 1);
	}
	
	public void detach(int inter) {
		int result = LibUsb.detachKernelDriver(device.deviceHandle, inter);
		if(result != LibUsb.SUCCESS) {
			throw new LibUsbException("Unable to disconnect the kernel driver [" + LibUsb.errorName(result) +"]", result);
		}
	}
    
	public void claimInterface(int inter) {
		// Stored before the claim, so close tries to release this interface even if the claim
		// below fails.
		claimedInterface = inter;
		int result = LibUsb.claimInterface(device.deviceHandle, inter);
		if(result != LibUsb.SUCCESS) {
			throw new LibUsbException("Unable to claim interface [" + LibUsb.errorName(result) +"]", result);
		}
	}
	
	public void releaseInterface(int inter) {
		final int result = LibUsb.releaseInterface(device.deviceHandle, inter);
		if(result != LibUsb.SUCCESS) {
			throw new LibUsbException("Unable to release interface", result);
		}
	}
	
	// write a buffer to the usb connection
	public int write(ByteBuffer buffer) {
		// A one-int direct buffer into which libusb writes the number of bytes moved.
		final IntBuffer transferred = BufferUtils.allocateIntBuffer();
		int result = LibUsb.bulkTransfer(device.deviceHandle, out_endpoint, buffer, transferred, timeout);
		if (result != LibUsb.SUCCESS)
		{
			throw new LibUsbException("Unable to send data", result);
		}
		// The count can be smaller than the data offered; a timeout or other error throws instead
		// of returning.
		return transferred.get();
	}

	// write a byte array to the usb connection
	public int write(byte[] b, int off, int len) {
		if (b == null) {
			throw new NullPointerException("Byte array is null");
		}
		
		// Written as len > b.length - off so the check cannot overflow; e.g. off 10, len 3 and a
		// 12-byte array gives 3 > 2 and throws.
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException("Offset or length out of bounds");
		}
		
		final ByteBuffer buffer = ByteBuffer.allocateDirect(len);
		buffer.put(b, off, len);
		// flip sets position 0 and limit len so the transfer sends exactly the copied bytes.
		buffer.flip();
		return write(buffer);
	}
	
	// write a byte array to the usb connection
	public int write(final byte[] b) {
		return write(b, 0, b.length);
	}

	// read data into given byte array
    public int read(byte[] buffer, int offset, int length) {
        if (buffer == null)
        {
            throw new NullPointerException("Buffer is null");
        }

        // The range offset to offset + length must lie inside the array.
        if (offset < 0 || length < 0 || offset + length > buffer.length)
        {
            throw new IllegalArgumentException("Invalid offset/length specified");
        }

        // Prepare the NIO byte buffer
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length);
        final IntBuffer transferred = BufferUtils.allocateIntBuffer();
        
        // Read the data
        int result = LibUsb.bulkTransfer(device.deviceHandle, in_endpoint, byteBuffer, transferred, timeout);
        if (result != LibUsb.SUCCESS)
        {
            throw new LibUsbException("Unable to read data", result);
        }

        // Copy the read data into the destination buffer
        final int count = transferred.get();
        // rewind moves back to the start so the received bytes are copied from the beginning of
        // the buffer.
        byteBuffer.rewind();
        if (count > 0)
        {
            // Only count bytes are copied; the rest of the requested range in the array is left as
            // it was.
            byteBuffer.get(buffer, offset, count);
        }

        return count;
    }
	
	// close the connection, shutting everything down
	@Override
	public void close() {
		if (claimedInterface > -1) {
			releaseInterface(claimedInterface);
		}
		
		// This handle belongs to the UsbDevice, so the device itself has no open handle after
		// this.
		device.closeDeviceHandle();
	}
	

}
