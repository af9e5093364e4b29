/*
 * Wraps a libusb device: the constructor opens a handle, reads the address, bus, port, speed,
 * device and first configuration descriptors and the manufacturer, product and serial strings,
 * then closes the handle again. The lookup methods walk from that configuration to its interfaces,
 * then to each interface's alternate settings (the first is taken as the default), then to that
 * setting's endpoints. open() reopens the handle, picks the in and out endpoints of one interface
 * and returns a UsbPipe that works on this object's deviceHandle, so closing the pipe also closes
 * the handle here.
 */
package welrivan;

import org.usb4java.ConfigDescriptor;
import org.usb4java.DescriptorUtils;
import org.usb4java.Device;
import org.usb4java.DeviceDescriptor;
import org.usb4java.DeviceHandle;
import org.usb4java.EndpointDescriptor;
import org.usb4java.Interface;
import org.usb4java.InterfaceDescriptor;
import org.usb4java.LibUsb;
import org.usb4java.LibUsbException;

/**
 * An usb device
 * 
 */
public class UsbDevice {
    /**
     * The device that this object represents
     */
    public final Device device;
    
	public final DeviceDescriptor deviceDescriptor = new DeviceDescriptor();

	public final ConfigDescriptor configDescriptor = new ConfigDescriptor();

	/**
	 * The device handle, used for all transactions
	 */
	protected org.usb4java.DeviceHandle deviceHandle;

	public final int deviceAddress;

	public final int busNumber;

	public final int portNumber;

	public final String deviceSpeed;

	public final short vendorId;

	public final short productId;

	public final String manufacturerName;

	public final String productName;

	public final String serialNumber;

	/**
	 * Create a new instance of a {@link UsbDevice} object from a libusb device
	 * 
	 * @param newDevice
	 *            The device
	 * @throws LibUsbException
	 *             If the device cannot be opened
	 */
	public UsbDevice(Device newDevice) {
	    device = newDevice;
	    // The handle must be open before the string descriptors below can be read; if it cannot be
	    // opened the constructor throws LibUsbException.
	    openDeviceHandle();
        deviceAddress = LibUsb.getDeviceAddress(device);
        busNumber = LibUsb.getBusNumber(device);
        portNumber = LibUsb.getPortNumber(device);
        deviceSpeed = DescriptorUtils.getSpeedName(LibUsb.getDeviceSpeed(device));
        LibUsb.getDeviceDescriptor(device, deviceDescriptor);
        vendorId = deviceDescriptor.idVendor();
        productId = deviceDescriptor.idProduct();
        // The configuration descriptor is read only when the device reports at least one
        // configuration, and index 0 is the first configuration.
        if (deviceDescriptor.bNumConfigurations() > 0) LibUsb.getConfigDescriptor(device, (byte) 0, configDescriptor);
        
        manufacturerName = LibUsb.getStringDescriptor(deviceHandle, deviceDescriptor.iManufacturer());
        productName = LibUsb.getStringDescriptor(deviceHandle, deviceDescriptor.iProduct());
        serialNumber = LibUsb.getStringDescriptor(deviceHandle, deviceDescriptor.iSerialNumber());
        
        // Leaves the handle closed, so a new object holds no open handle until toString or open is
        // called.
        closeDeviceHandle();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Records whether the handle was closed on entry, so only a handle opened here is closed
		// again and a handle held by an open pipe stays open.
		final boolean openedHere = deviceHandle == null;
		openDeviceHandle();
		
		// Bus and device data
		StringBuilder deviceInfo = new StringBuilder();
		deviceInfo.append(String.format("Device %03d/%03d",
                busNumber, deviceAddress));
		// libusb reports port 0 when no port number is available, so the line is left out then.
		if (portNumber != 0) {
			deviceInfo.append("\nConnected to port: ").append(portNumber);
		}
		deviceInfo.append("\nSpeed: ").append(deviceSpeed);
		deviceInfo.append("\n").append(deviceDescriptor.dump(deviceHandle));
		// The multiline regex matches the start of every line, which indents each line of the
		// configuration dump by two spaces.
		deviceInfo.append("\n").append(configDescriptor.dump().replaceAll("(?m)^", "  "));
		if (openedHere) closeDeviceHandle();
		return deviceInfo.toString();
	}

	/**
	 * Returns all interfaces available to this device
	 * 
	 * @return an array of all interfaces available to this device
	 */
	public Interface[] getInterfaces() {
		return configDescriptor.iface();
	}
	
	
	public Interface getInterface(int iface) {
		Interface[] interfaces = getInterfaces();
		// An index at or past the end gives null, e.g. 2 interfaces and iface 2; a negative index
		// throws ArrayIndexOutOfBoundsException.
		return (iface < interfaces.length) ? interfaces[iface] : null;
	}
	
	public Interface getDefaultInterface () {
		return getInterface(0);
	}
	
	public InterfaceDescriptor[] getAlternateSettings(int index) {
		Interface inter = getInterface(index);
		return (inter == null) ? null : inter.altsetting();
	}
	
	public InterfaceDescriptor getDefaultSetting(int index) {
		InterfaceDescriptor[] descriptors = getAlternateSettings(index);
		// Alternate setting 0 is treated as the interface's default; null comes back when the
		// interface or its settings are missing.
		return (descriptors == null || descriptors.length == 0) ? null : descriptors[0];
	}
	
	public EndpointDescriptor[] getEndpoints (InterfaceDescriptor interdesc) {
		return (interdesc == null) ? null : interdesc.endpoint();
	}
	
	public EndpointDescriptor[] getEndpoints (int interfaceIndex) {
		return getEndpoints(getDefaultSetting(interfaceIndex));
	}
	
	public byte getInterfaceClass(int iface) {
		// The interface must exist and have a setting, because the result of getDefaultSetting is
		// used without a null check.
		return getDefaultSetting(iface).bInterfaceClass();
	}
	
	public org.usb4java.DeviceHandle openDeviceHandle() {
	    // Opens lazily, so repeated calls reuse one handle until closeDeviceHandle resets it.
	    if(deviceHandle == null) {
	        deviceHandle = new DeviceHandle();
            int result = LibUsb.open(device, deviceHandle);
            if (result != LibUsb.SUCCESS) {
                throw new LibUsbException("Unable to open USB device", result);
            }
	    }
	    return deviceHandle;
	}

    /**
     * Closes the handle to this device. Before this call is made, all
     * interfaces should be released.
     */
    public void closeDeviceHandle() {
    	if (deviceHandle != null) {
    		LibUsb.close(deviceHandle);
    	}
    	// Clearing the field lets the next openDeviceHandle open a fresh handle.
    	deviceHandle = null;
    }
    
    public UsbPipe open(int iface, boolean claim) {
    	openDeviceHandle();
    	final InterfaceDescriptor inter = getDefaultSetting(iface);
    	if (inter == null) {
    		throw new RuntimeException("Interface " + iface + " Not found");
    	}
    	final EndpointDescriptor[] eds = getEndpoints(inter);
    	if (eds == null) {
    		throw new RuntimeException("Endpoints Not found");
    	}
    	final UsbPipe pipe = new UsbPipe(this);
    	for (EndpointDescriptor ed : eds) {
    		// Bit 0x80 of the address marks an IN endpoint, so 0x81 becomes in_endpoint and 0x02
    		// becomes out_endpoint; with several endpoints per direction the last one wins.
    		if ((ed.bEndpointAddress() & LibUsb.ENDPOINT_IN) != 0) pipe.in_endpoint = ed.bEndpointAddress();
    		else pipe.out_endpoint = ed.bEndpointAddress();
    	}
    	if (claim) {
    		// The kernel driver is detached first because libusb cannot claim an interface that a
    		// kernel driver still holds.
    		if (pipe.isDetach(iface)) pipe.detach(iface);
    		pipe.claimInterface(iface);
    	}
    	return pipe;
    }
    
    public UsbPipe open(int iface) {
    	// Opens the interface and claims it.
    	return open(iface, true);
    }
    
    public UsbPipe open() {
    	// Opens and claims interface 0.
    	return open(0);
    }
}
