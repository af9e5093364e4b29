/*
 * Lazily created singleton that reads the primary MAC address once, when constructed, and looks up
 * the host name on demand.
 */
package text2barcode.utils;

import java.net.InetAddress;

import org.apache.commons.lang3.SystemUtils;

/**
 * Datos del equipo: MAC principal (id del dispositivo) y nombre.
 */
public final class SysInfo {

    private static SysInfo instance;

    public final String macAddress = NetUtil.getPrimaryMacAddress();

    private SysInfo() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SysInfo get() {
        if (instance == null) {
            instance = new SysInfo();
        }
        return instance;
    }

    public String deviceName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Falls back to the OS name when the host name lookup fails.
            return SystemUtils.OS_NAME;
        }
    }

    public String label() {
        // The format is [deviceName][macAddress], and the name is looked up again on each call.
        return "[" + deviceName() + "][" + macAddress + "]";
    }
}
