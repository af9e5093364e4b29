/*
 * Turns printer sockets into descriptive maps or JSON, and rebuilds sockets from those maps or
 * from a template's printer settings. Each descriptor carries a connection kind (driver, network,
 * usb, file) that create(Map) dispatches on, so the list from createPrintersFromSockets can be fed
 * back to createSocketsFromPrinters. For driver printers on Unix-like systems with acceleration
 * on, the factory reads lpstat -v output. When the printer's device line yields a USB serial
 * number or an IP address, it returns a direct USB or network socket instead of the driver one.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.FilePrinter;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.print.attribute.standard.PrinterResolution;

import juno.util.Convert;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.FileManager;
import text2barcode.utils.Sys;
import text2barcode.utils.Utils;

public class PrinterSocketFactory {

    /**
     * Writes fixed provider, device type and version fields, then fields chosen by the socket's
     * class in the order checked; uid and name both take the socket name, and a socket of no
     * listed class is tagged unknown.
     */
    public static JSONObject getPrinterJson(PrinterSocket socket) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("uid", socket.name());
        printer.put("name", socket.name());
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("deviceType", "printer");
        printer.put("version", 4);
        if (socket instanceof DriverPrinter) {
            DriverPrinter driverPrinter = (DriverPrinter) socket;
            printer.put("connection", "driver");
            printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
            printer.put("printerConnection", driverPrinter.getPrinterConnection());
            PrinterResolution pr = driverPrinter.getPrinterResolution();
            if (pr != null) {
                // 100 is the PrinterResolution.DPI unit, so this stores dots per inch; the key is
                // left out when the driver reports no resolution.
                printer.put("resolution", pr.getFeedResolution(100));
            }
            printer.put("printProcessor", driverPrinter.printProcessor);
            printer.put("info", driverPrinter.getPrinterInfo());
        } else if (socket instanceof NetPrinter) {
            NetPrinter netPrinter = (NetPrinter) socket;
            printer.put("connection", "network");
            // The host is not written here; create(Map) rebuilds the socket from the uid, which is
            // the socket name, plus this port.
            printer.put("port", netPrinter.socketAddress.getPort());
        } else if (socket instanceof UsbPrinter) {
            UsbPrinter usbPrinter = (UsbPrinter) socket;
            printer.put("connection", "usb");
            printer.put("deviceAddress", usbPrinter.device.deviceAddress);
            printer.put("busNumber", usbPrinter.device.busNumber);
            printer.put("portNumber", usbPrinter.device.portNumber);
            printer.put("serialNumber", usbPrinter.device.serialNumber);
            printer.put("manufacturerName", usbPrinter.device.manufacturerName);
            printer.put("productId", usbPrinter.device.productId);
            printer.put("productName", usbPrinter.device.productName);
            printer.put("vendorId", usbPrinter.device.vendorId);
            printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
        } else if (socket instanceof FilePrinter) {
            FilePrinter filePrinter = (FilePrinter) socket;
            printer.put("connection", "file");
            printer.put("charset", filePrinter.getCharset());
        } else {
            printer.put("connection", "unknown");
        }
        return printer;
    }

    /**
     * Describes a template as a device of connection ttb and device type template, keyed by the
     * template's uuid rather than by any socket.
     */
    public static JSONObject getPrinterJson(T2bTemplate t) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("connection", "ttb");
        printer.put("uid", t.uuid);
        printer.put("name", t.name);
        printer.put("manufacturer", "Acme Print Works");
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("deviceType", "template");
        printer.put("version", 4);
        return printer;
    }

    /**
     * Holds the same class-specific fields as the socket JSON but in an insertion-ordered map
     * without provider, device type and version; this is the form create(Map) reads back.
     */
    public static Map<String, Object> getPrinterInfo(PrinterSocket socket) {
        Map<String, Object> printer = new LinkedHashMap<>();
        printer.put("uid", socket.name());
        printer.put("name", socket.name());
        if (socket instanceof DriverPrinter) {
            DriverPrinter driverPrinter = (DriverPrinter) socket;
            printer.put("connection", "driver");
            printer.put("manufacturer", driverPrinter.getPrinterManufacturer());
            printer.put("printerConnection", driverPrinter.getPrinterConnection());
            PrinterResolution pr = driverPrinter.getPrinterResolution();
            if (pr != null) {
                printer.put("resolution", pr.getFeedResolution(100));
            }
            // Stores the enum value itself; create(Map) turns it back through toString and
            // PrintProcessor.valueOf.
            printer.put("printProcessor", driverPrinter.printProcessor);
            printer.put("info", driverPrinter.getPrinterInfo());
        } else if (socket instanceof NetPrinter) {
            NetPrinter netPrinter = (NetPrinter) socket;
            printer.put("connection", "network");
            printer.put("port", netPrinter.socketAddress.getPort());
        } else if (socket instanceof UsbPrinter) {
            UsbPrinter usbPrinter = (UsbPrinter) socket;
            printer.put("connection", "usb");
            printer.put("deviceAddress", usbPrinter.device.deviceAddress);
            printer.put("busNumber", usbPrinter.device.busNumber);
            printer.put("portNumber", usbPrinter.device.portNumber);
            printer.put("serialNumber", usbPrinter.device.serialNumber);
            printer.put("manufacturerName", usbPrinter.device.manufacturerName);
            printer.put("productId", usbPrinter.device.productId);
            printer.put("productName", usbPrinter.device.productName);
            printer.put("vendorId", usbPrinter.device.vendorId);
            printer.put("deviceSpeed", usbPrinter.device.deviceSpeed);
        } else if (socket instanceof FilePrinter) {
            FilePrinter filePrinter = (FilePrinter) socket;
            printer.put("connection", "file");
            printer.put("charset", filePrinter.getCharset());
        } else {
            // create(Map) has no case for this tag, so such an entry cannot be turned back into a
            // socket.
            printer.put("connection", "unknown");
        }
        return printer;
    }

    /**
     * Creates a PrinterSocket using the given properties.
     *
     * @param props Properties mapping for receive all values for the socket type.
     * @return PrinterSocket object.
     */
    public static PrinterSocket create(Map<String, Object> props) throws Exception {
        // Each branch reads its keys before building anything, and a missing key throws
        // NullPointerException with the given message, so no half-configured socket is returned.
        final String connection = Objects.requireNonNull(props.get("connection"), "The value for 'connection' must not be null").toString();
        switch (connection) {
            case "driver": {
                return createDriverPrinterSocket(props);
            }
            case "network": {
                final String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                final int port = Convert.toInt(Objects.requireNonNull(props.get("port"), "The value for 'port' must not be null"));
                final NetPrinter netPrinter = new NetPrinter(uid, port);
                netPrinter.disconnectionTimeout = 0;
                return netPrinter;
            }
            case "usb": {
                final int portNumber = Convert.toInt(Objects.requireNonNull(props.get("portNumber"), "The value for 'portNumber' must not be null"));
                // Only the port number selects the USB device; the other USB fields written by
                // getPrinterInfo are ignored here.
                return new UsbPrinter(portNumber);
            }
            case "file": {
                final String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uuid' must not be null").toString();
                final String charset = Objects.requireNonNull(props.get("charset"), "The value for 'charset' must not be null").toString();
                return createFilePrinterSocket(uid, charset);
            }
            default:
                // Unrecognised kinds end here, including the unknown tag that getPrinterInfo
                // writes.
                throw new RuntimeException("Printer Type: " + connection + " not support");
        }
    }

    /**
     * Has no USB case; a USB socket comes out only through the driver path when hardware
     * acceleration finds a matching serial number.
     */
    public static PrinterSocket create(T2bTemplate template) throws Exception {
        switch (template.printerType) {
            case T2bTemplate.PrinterType.DRIVER:
                return createSocketForDriverPrinter(template.printerName, template.isHardwareAcceleration);
            case T2bTemplate.PrinterType.NETWORK:
                // Unlike the map path, only the template's printer uid is passed and no port.
                return new NetPrinter(template.printerUid);
            case T2bTemplate.PrinterType.FILE:
                return createFilePrinterSocket(template.printerPath, template.codepage);
            default:
                throw new RuntimeException("Printer Type: " + template.printerType + " not support");
        }
    }

    /**
     * FilePrinter gets whatever FileManager.generateUniqueFile returns for the path's parent
     * directory and name, not necessarily the path itself; for a bare file name, getParent is null
     * and is passed on as null.
     */
    private static PrinterSocket createFilePrinterSocket(String path, String charset) throws Exception {
        File file = new File(path);
        file = FileManager.generateUniqueFile(file.getParent(), file.getName());
        FilePrinter filePrinter = new FilePrinter(file, charset);
        filePrinter.disconnectionTimeout = 0;
        return filePrinter;
    }

    private static DriverPrinter createDriverPrinterSocket(Map<String, Object> props) throws Exception {
        final String uid = Objects.requireNonNull(props.get("uid"), "The value for 'uid' must not be null").toString();
        final String printProcessor = Objects.requireNonNull(props.get("printProcessor"), "The value for 'printProcessor' must not be null").toString();
        final DriverPrinter driverPrinter = new DriverPrinter(uid);
        // valueOf needs the exact constant name, such as PRINT_RAW; any other text throws
        // IllegalArgumentException.
        driverPrinter.printProcessor = DriverPrinter.PrintProcessor.valueOf(printProcessor);
        driverPrinter.disconnectionTimeout = 0;
        return driverPrinter;
    }

    /**
     * SystemUtils.IS_OS_UNIX is true on Linux and macOS, which get PRINT_ALT_CUPS; every other OS,
     * Windows included, gets PRINT_RAW.
     */
    private static DriverPrinter createDriverPrinter(String printerName) {
        DriverPrinter driverPrinter = new DriverPrinter(printerName);
        if (SystemUtils.IS_OS_UNIX) {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        } else {
            driverPrinter.printProcessor = DriverPrinter.PrintProcessor.PRINT_RAW;
        }
        driverPrinter.disconnectionTimeout = 0;
        return driverPrinter;
    }


    /**
     * With accelerate off, or on Windows, the driver socket is returned as is. On Unix-like
     * systems the lpstat -v output is searched for the printer's destination, first for a USB
     * serial number that matches a connected USB printer, then for an IPv4 address. If both
     * lookups fail, the driver socket is returned.
     */
    public static PrinterSocket createSocketForDriverPrinter(String printerName, boolean accelerate) throws Exception {

        // Created first even when it is later replaced, because its destination name is the key
        // searched for in the lpstat output.
        DriverPrinter driverPrinter = createDriverPrinter(printerName);
        if (!accelerate) {
            return driverPrinter;
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            return driverPrinter;
        } else if (SystemUtils.IS_OS_UNIX) {
            // get the terminal -> lpstat
            String destination = driverPrinter.destination();
            String lpstat_v = getPrinterConnectionInfo();
            String serialNumber = extractUsbSerialNumber(lpstat_v, destination);
            if (serialNumber != null) {
                UsbPrinter usbPrinter = UsbPrinter.findBySerialNumber(serialNumber);
                if (usbPrinter != null) {
                    usbPrinter.disconnectionTimeout = 0;
                    return usbPrinter;
                }
            }
            String ip = extractPrinterIpAddress(lpstat_v, destination);
            if (ip != null) {
                NetPrinter netPrinter = new NetPrinter(ip);
                netPrinter.disconnectionTimeout = 0;
                return netPrinter;
            }
        }
        return driverPrinter;
    }

    private static String getPrinterConnectionInfo() throws Exception {
        // lpstat -v lists each CUPS destination with its device URI; nothing in this class catches
        // a failure here, so it aborts socket creation.
        return Sys.run("lpstat", "-v");
    }

    private static String extractUsbSerialNumber(String terminal, String printername) {
        String search = printername + ": usb://";
        return Utils.extractStringFromLines(terminal, search, "?serial=", "&");
    }

    /**
     * Tries ipp, lpd and socket URIs in that order and returns the first extracted host that
     * passes the IPv4 check; a hostname such as printer.local fails it, leading to null and the
     * driver socket.
     */
    private static String extractPrinterIpAddress(String terminal, String printername) {

        String ipp = Utils.extractStringFromLines(terminal, printername + ": ipp://", "ipp://", "/");
        if (isValidIpAddress(ipp))
            return ipp;

        String lpd = Utils.extractStringFromLines(terminal, printername + ": lpd://", "lpd://", "/");
        if (isValidIpAddress(lpd))
            return lpd;

        String socket = Utils.extractStringFromLines(terminal, printername + ": socket://", "socket://", "/");
        if (isValidIpAddress(socket))
            return socket;

        return null;
    }

    private static boolean isValidIpAddress(String ip) {
        if (ip == null) {
            return false;
        }
        String PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";

        return ip.matches(PATTERN);
    }

    public static List<Map<String, Object>> createPrintersFromSockets(List<PrinterSocket> sockets) {
        List<Map<String, Object>> printers = new ArrayList<>();
        for (PrinterSocket socket : sockets) {
            printers.add(getPrinterInfo(socket));
        }
        return printers;
    }

    /**
     * The first descriptor that create(Map) rejects throws out of the loop, so one bad or unknown
     * entry fails the whole list and no partial result is returned.
     */
    public static List<PrinterSocket> createSocketsFromPrinters(List<Map<String, Object>> printerInfoList) throws Exception {
        List<PrinterSocket> sockets = new ArrayList<>();
        for (Map<String, Object> printerInfo : printerInfoList) {
            sockets.add(PrinterSocketFactory.create(printerInfo));
        }
        return sockets;
    }
}
