/*
 * Finds USB devices through one libusb context that getContext creates on first use and exit
 * releases, shared by every UsbManager because the field is static. Each lookup fetches a fresh
 * device list, scans it, and for a match takes an extra reference with refDevice before the list
 * is freed with unref, so the returned device stays valid. Matches are wrapped in UsbDevice, whose
 * constructor opens the device, so a device that cannot be opened makes the lookup throw.
 * findBySerialNumber builds a UsbDevice for every attached device to read its serial string.
 */
package welrivan;

import java.util.ArrayList;

import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceList;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

public class UsbManager {

    
    /**
     * Static, so exit on any instance closes the context for all of them and the next getContext
     * creates a new one.
     */
    static Context _context;
    
    public Context getContext() {
        if (_context == null) {
            // Initialize the libusb context
            _context = new Context();
            int result = LibUsb.init(_context);
            // libusb reports failure as a negative error code.
            if (result < 0)
            {
                throw new LibUsbException("Unable to initialize libusb", result);
            }
        }
        return _context;
    }
    
    public void exit() {
        if(_context != null) {
            LibUsb.exit(_context);
            _context = null;
        }
    }
    
    public DeviceList retrieveDeviceList() {
        // Read the USB device list
        DeviceList list = new DeviceList();
        int result = LibUsb.getDeviceList(getContext(), list);
        // On success the result is the number of devices listed.
        if (result < 0)
        {
            throw new LibUsbException("Unable to get device list", result);
        }
        return list;
    }
    
    public ArrayList<UsbDevice> getDevices() {
        DeviceList list = retrieveDeviceList();
        final ArrayList<UsbDevice> devices = new ArrayList<UsbDevice>(list.getSize());
        for (Device device : list)
        {
            devices.add(new UsbDevice(device));
        }
        return devices;
    }
    
    public UsbDevice findByVendorAndProductId(int vid, int pid) {
        final DeviceList list = retrieveDeviceList();
        try
        {
            for (final Device device : list)
            {
                DeviceDescriptor descriptor = new DeviceDescriptor();
                int result = LibUsb.getDeviceDescriptor(device, descriptor);
                if (result != LibUsb.SUCCESS)
                {
                    throw new LibUsbException("Unable to read device descriptor",
                        result);
                }
                // The int arguments are cast to short to match the signed descriptor values, e.g.
                // vid 65535 becomes (short) -1, which equals the stored idVendor of 0xFFFF.
                if(descriptor.idVendor() == (short) vid && descriptor.idProduct() == (short) pid) {
                    // The extra reference keeps this device alive after freeDeviceList below drops
                    // the list's own references.
                    return new UsbDevice(LibUsb.refDevice(device));
                }
            }
            return null;
        }
        finally
        {
            // Ensure the allocated device list is freed
            LibUsb.freeDeviceList(list, true);
        }
    }
    
    /**
     * Only the port number is compared, not the bus, so the first device in list order on that
     * port is returned.
     */
    public UsbDevice findByPort(int port) {
        final DeviceList list = retrieveDeviceList();
        try
        {
            for (final Device device : list)
            {
                final int portNumber = LibUsb.getPortNumber(device);
                if(portNumber == port) {
                    return new UsbDevice(LibUsb.refDevice(device));
                }
                
            }
            return null;
        }
        finally
        {
            // Ensure the allocated device list is freed
            LibUsb.freeDeviceList(list, true);
        }
    }
    
    
    public UsbDevice findBySerialNumber(String sn) {
        // A null serial number returns null without listing any devices.
        if(sn == null) return null;
        final ArrayList<UsbDevice> devices = getDevices();
        for(UsbDevice device : devices) {
            // Calling equals on the argument makes devices without a serial string simply not
            // match.
            if(sn.equals(device.serialNumber)) return device;
        }
        return null;
    }
    
	/**
	 * Takes shorts, so the ids are compared as given with no cast; returns the raw libusb Device
	 * instead of a UsbDevice.
	 */
	public Device findDevice(short vendorId, short productId) {
		// Read the USB device list
		DeviceList list = retrieveDeviceList();
		try
		{
			// Iterate over all devices and scan for the right one
			for (Device device : list)
			{
				DeviceDescriptor descriptor = new DeviceDescriptor();
				int result = LibUsb.getDeviceDescriptor(device, descriptor);
				if (result != LibUsb.SUCCESS)
				{
					throw new LibUsbException("Unable to read device descriptor",
						result);
				}
				// Kept past the free of the list: the caller must LibUsb.unrefDevice it
				if (descriptor.idVendor() == vendorId && descriptor.idProduct() == productId) return LibUsb.refDevice(device);
			}
			return null;
		}
		finally
		{
			// Ensure the allocated device list is freed
			LibUsb.freeDeviceList(list, true);
		}
	}
	
	
	// main method
	public static void main(String[] args)  {
	    
	    final UsbManager usb = new UsbManager();
		// Every device is wrapped and therefore opened while its fields are read, so one device
		// that cannot be opened stops the listing with an exception.
		ArrayList<UsbDevice> devices = usb.getDevices();
		for(UsbDevice device : devices) {
			
			System.out.println("Vendor ID: " + device.vendorId);
			System.out.println("Product ID: " + device.productId);
			System.out.println("Port Number: " + device.portNumber);
			System.out.println("Bus Number: " + device.busNumber);
			System.out.println("Device Address: " + device.deviceAddress);
			System.out.println("Device Speed: " + device.deviceSpeed);
			System.out.println("Manufacturer: " + device.manufacturerName);
			System.out.println("Product Name: " + device.productName);
			System.out.println("Serial Number: " + device.serialNumber);
			System.out.println("-----------");
			
			
		}
	}

}
