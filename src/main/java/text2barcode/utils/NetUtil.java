/*
 * Reads the host's network interfaces to find a primary IP and MAC address, and to check whether a
 * given MAC belongs to this machine. getIfaces filters the interface list by MTU and name. The
 * primary lookups skip virtual or down interfaces, take the first usable value and otherwise fall
 * back to the local host address. Subnet strings are derived from addresses, and main prints these
 * values for diagnosis.
 */
package text2barcode.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import juno.util.Strings;

public final class NetUtil {

	/**
	 * Skips interfaces with a negative MTU and keeps names containing "eth", "wlan" or "en"
	 * anywhere, so "en0" and "eth1" pass while "lo" does not; the order is the one
	 * NetworkInterface.getNetworkInterfaces returns.
	 */
	public static ArrayList<NetworkInterface> getIfaces() throws Exception {
		ArrayList<NetworkInterface> r = new ArrayList<>();
		Enumeration<NetworkInterface> enume = NetworkInterface.getNetworkInterfaces();
		while (enume.hasMoreElements()) {
		    NetworkInterface iface = enume.nextElement();
		    if (iface.getMTU() < 0) continue;
		    String name = iface.getName();
		    if (name.contains("eth") || name.contains("wlan") || name.contains("en")) {
		    	r.add(iface);
		    }
		}
		return r;
	}

	/**
	 * A null or empty name gives null without a lookup.
	 */
	public static NetworkInterface getIfaceByName(String name) throws Exception {
		return Strings.isNotEmpty(name) ? NetworkInterface.getByName(name) : null;
	}
	
	/**
	 * VirtualBox adapters are caught by display name; otherwise the JDK flag, which is true for
	 * subinterfaces.
	 */
	public static boolean isVirtual(NetworkInterface iface) {
		if(iface.getDisplayName().contains("VirtualBox")) return true;
		return iface.isVirtual();
	}

	/**
	 * Each byte becomes two uppercase hex digits plus a colon, and the last colon is cut, e.g.
	 * bytes 0x0A, 0xFF give "0A:FF"; no hardware address gives null and an empty array gives "".
	 */
	public static String getMacAddress(NetworkInterface network) {
		try {
			if(network == null) return null;
			byte[] macArray = network.getHardwareAddress();
			if(macArray == null) return null;
			StringBuilder sb = new StringBuilder();
			for (byte b : macArray) {
				sb.append(String.format("%02X:", b));
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - 1);
			}
			return sb.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getMacAddress(InetAddress addr) throws Exception {
		return getMacAddress(NetworkInterface.getByInetAddress(addr));
	}

	/**
	 * Returns the MAC of the first non-virtual interface that is up and has one, in getIfaces
	 * order; otherwise the interface of InetAddress.getLocalHost(); any exception yields null.
	 */
	public static String getPrimaryMacAddress() {
		Log.d("NetUtil.getPrimaryMacAddress");
		try {
			List<NetworkInterface> ifaces = getIfaces();
			for(NetworkInterface iface : ifaces) {
				if(isVirtual(iface)) 
					continue;
				
				if(iface.isUp()) {
					String ip = getMacAddress(iface);
					if(ip != null) return ip;
				}
			}
			return getMacAddress(InetAddress.getLocalHost());
		} catch(Exception error) {
			return null;
		}
	}
	
	/**
	 * Compares case-insensitively with every non-virtual interface from getIfaces, up or not;
	 * null, empty or "N/A" input is false without any lookup.
	 */
	public static boolean doesMacAddressExist(String macAddr) throws Exception {
		if(macAddr == null || macAddr.isEmpty() || macAddr.equals("N/A")) 
			return false;
		
		List<NetworkInterface> ifaces = getIfaces();
		for(NetworkInterface iface : ifaces) {
			if(isVirtual(iface)) 
				continue;
			
			String currentMac = getMacAddress(iface);
			if(currentMac != null && !currentMac.equals("N/A")) {
				if(macAddr.equalsIgnoreCase(currentMac)) {
					return true; //La dirección MAC coincide con una de las interfaces de red
				}
			}
		}
		return false;
	}
	

	/**
	 * Prints only while Log.isDebug() is true, and the shown Log returns false, so nothing prints.
	 */
	public static void d(String tag, NetworkInterface iface) throws Exception {
	    if(Log.isDebug() && iface != null) {
	    	System.out.printf(
	    		"%s# index: %s\nname: %s\nmac: %s\nip: %s\ndesc: %s\nup: %s\nvirtual: %s\npointToPoint: %s\n\n", 
	    		tag, 
	    		iface.getIndex(), 
	    		iface.getName(), 
	    		getMacAddress(iface), 
	    		getIpAddress(iface),
	    		iface.getDisplayName(),
	    		iface.isUp(),
	    		iface.isVirtual(),
	    		iface.isPointToPoint()
	    	);
	    }
	}

	public static String getIpAddress(InetAddress addr) {
		return addr.getHostAddress();
	}

	/**
	 * Returns the first address that is not loopback and is site-local, such as 192.168.x.x; null
	 * when there is none, for example when an interface has only public addresses.
	 */
	public static String getIpAddress(NetworkInterface iface) {
		Enumeration<InetAddress> addrs = iface.getInetAddresses();
		while(addrs.hasMoreElements()) {
			InetAddress addr = addrs.nextElement();
			if(addr.isLoopbackAddress()) continue;
			if(!addr.isSiteLocalAddress()) continue;
			return getIpAddress(addr);
		}
		return null;
	}
	
	/**
	 * Same search order as getPrimaryMacAddress; the fallback local host address need not be
	 * site-local.
	 */
	public static String getPrimaryIpAddress() {
		Log.d("NetUtil.getPrimaryIpAddress");
		try {
			List<NetworkInterface> ifaces = getIfaces();
			for(NetworkInterface iface : ifaces) {
				if(isVirtual(iface))
					continue;
				
				if(iface.isUp()) {
					String ip = getIpAddress(iface);
					if(ip != null) return ip;
				}
			}
			return getIpAddress(InetAddress.getLocalHost());
		} catch(Exception error) {
			return null;
		}
	}
	
    public static String getSubnetFromIpAndMask(String ipAddress, String subnetMask) throws UnknownHostException {
        InetAddress ip = InetAddress.getByName(ipAddress);
        InetAddress mask = InetAddress.getByName(subnetMask);

        byte[] ipBytes = ip.getAddress();
        byte[] maskBytes = mask.getAddress();

        byte[] subnetBytes = new byte[ipBytes.length];
        for (int i = 0; i < ipBytes.length; i++) {
            subnetBytes[i] = (byte) (ipBytes[i] & maskBytes[i]);
        }

        InetAddress subnet = InetAddress.getByAddress(subnetBytes);
        return subnet.getHostAddress();
    }

    public static String getSubnetFromIp(String ipAddress) {
        // Dividir la dirección IP en partes
        String[] parts = ipAddress.split("\\.");
        if (parts.length < 3) {
            throw new IllegalArgumentException("Direcci\u00f3n IP no v\u00e1lida: " + ipAddress);
        }
        
        // Combinar las tres primeras partes de la IP para formar la subred
        String subnet = parts[0] + "." + parts[1] + "." + parts[2];
        
        return subnet;
    }
    
    public static void main(String[] args) throws Exception {
    	System.out.println(getPrimaryIpAddress());
    	System.out.println(getPrimaryMacAddress());

    	List<NetworkInterface> ifaces = getIfaces()
    		.stream()
    		.filter(p -> !isVirtual(p))
    		.collect(Collectors.toList());
    	
    	for(int i=0; i<ifaces.size(); i++) {
    		d(""+i, ifaces.get(i));
    	}
    }

	
}
