/*
 * Runs external commands and wraps actions that depend on the operating system: creating
 * directories with a privileged fallback on macOS, setting or clearing hidden flags, reading and
 * comparing MAC addresses, opening URLs and files with the desktop, and moving files to the trash.
 * terminal starts a process from separate tokens; system builds on it by reading the output and
 * waiting for the exit code. On Unix, MAC lookups parse ifconfig output; on Windows they use
 * NetworkInterface, and exists_macaddr falls back to ipconfig /all there. On Linux, files go to
 * the freedesktop trash through moveToXdgTrash.
 */
package zaldetra.utils;

import com.sun.jna.platform.FileUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;
import java.util.StringTokenizer;

import juno.util.Collect;
import juno.util.Dates;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import zaldetra.components.SudoAskPswDialog;

/**
 * Funcionalidad para interactuar con el sistema operativo.
 *
 */
public final class Sys {

	private Sys() {
	}

	/**
	 * A single argument is split on spaces, so "ls -l /tmp" becomes three tokens and a path
	 * containing spaces must be passed as its own argument. Runtime.exec(String[]) uses no shell,
	 * so quotes, pipes and wildcards are not interpreted.
	 */
	public static Process terminal(final Object... args) throws IOException {
		// Command and arguments as separate tokens:
		String[] sargs = args.length == 1 ? args[0].toString().split(" ") : Collect.toArrayString(
				args);

		if (Log.isDebug()) {
			StringJoiner joiner = new StringJoiner(" ");
			for (String arg : sargs)
				joiner.add(arg);
			Log.d("Utils.terminal(%s)", joiner.toString());
		}

		Runtime runtime = Runtime.getRuntime();
		return runtime.exec(sargs);
	}

	/**
	 * Execute a command.
	 */
	public static int system(final Object... args) {
		try {
			Process p = terminal(args);
			// The output is read before waitFor, so the process is not left stuck on a full output
			// pipe.
			String lines = Utils.readLines(p);
			p.waitFor();
			if (Log.isDebug()) {
				System.out.println(lines);
			}

			return p.exitValue();
		} catch (Exception e) {
			Log.e(e);
		}
		// A return of -1 means starting, reading or waiting failed; the exception is written to
		// the log.
		return -1;
	}

	public static boolean mkdirs(final File path) {
		if (path == null)
			return false;
		// A path that already exists returns false, the same as a failure.
		if (path.exists())
			return false;

		if (path.mkdirs()) {
			Log.d("Sys.mkdir(%s)", path);
			return true;
		}

		// On macOS a failed mkdirs is retried through SudoAskPswDialog with mkdir -p. On success,
		// chmod then runs chown -R so the current user owns the new path.
		if (SystemUtils.IS_OS_MAC) {
			boolean r = SudoAskPswDialog.system("mkdir", "-p", path);
			if (r)
				chmod(path.toString());
			return r;
		}

		return false;
	}

	public static boolean chmod(final String path) {
		return SudoAskPswDialog.system("chown", "-R", System.getProperty("user.name"), path);
	}

	/**
	 * Returns file so calls can be chained. The exit code of the flag command is discarded, and on
	 * other systems no command runs.
	 */
	public static File hidden(final File file, final boolean hidden) {
		if (SystemUtils.IS_OS_MAC) {
			system("chflags", hidden ? "hidden" : "nohidden", file);
		}

		if (SystemUtils.IS_OS_WINDOWS) {
			system("attrib", hidden ? "+H" : "-H", file);
		}

		return file;
	}

	//
	// Direccion MAC
	//
	/**
	 * Formatea un byte[] a String de direccion MAC.
	 */
	public static String fMacAddr(final byte[] macBytes) {
		// Each byte becomes two uppercase hex digits and a colon, and the final colon is dropped,
		// so six bytes give "00:1A:2B:3C:4D:5E". A negative byte prints as its unsigned value, so
		// -1 gives FF, and an empty array gives an empty string.
		if (macBytes == null)
			return null;

		StringBuilder res1 = new StringBuilder();
		for (byte b : macBytes)
			res1.append(String.format("%02X:", b));

		if (res1.length() > 0)
			res1.deleteCharAt(res1.length() - 1);

		return res1.toString();
	}

	public static String fMacAddr(final NetworkInterface nif) throws Exception {
		// getHardwareAddress returns null for interfaces with no hardware address, such as
		// loopback, and then the result is null.
		return fMacAddr(nif.getHardwareAddress());
	}

	public static String fMacAddr(final InetAddress addr) throws Exception {
		return fMacAddr(NetworkInterface.getByInetAddress(addr));
	}

	public static void d(final String tag, final NetworkInterface nif) throws Exception {
		if (Log.isDebug())
			System.out.printf("%s: %s\t%s\t%s\t%s\t%s\t%s\n", tag, nif.getIndex(), nif.getName(),
					fMacAddr(nif), nif.getDisplayName(), nif.isUp(), nif.isVirtual());
	}

	public static NetworkInterface iface(final String name) throws Exception {
		Log.d("Sys.iface(name:%s)", name);

		return Strings.isNotEmpty(name) ? NetworkInterface.getByName(name) : null;
	}

	public static NetworkInterface ifaceAny() throws Exception {
		Log.d("Sys.ifaceAny");

		List<NetworkInterface> ifaces = networkInterfaces();
		// When no interface passes the name filter, falls back to the interface bound to the local
		// host address.
		return ifaces.isEmpty() ? defaultIface() : ifaces.get(0);
	}

	public static NetworkInterface defaultIface() throws Exception {
		NetworkInterface nFace = NetworkInterface.getByInetAddress(InetAddress
				.getLocalHost());
		d("Sys.defaultIface", nFace);
		return nFace;
	}

	public static ArrayList<NetworkInterface> networkInterfaces() throws Exception {
		ArrayList<NetworkInterface> r = new ArrayList<>();
		Enumeration<NetworkInterface> enume = NetworkInterface
				.getNetworkInterfaces();
		while (enume.hasMoreElements()) {
			NetworkInterface nif = enume.nextElement();
			// Interfaces that report a negative MTU are skipped.
			if (nif.getMTU() < 0)
				continue;
			d("", nif);

			String name = nif.getName();
			// Names are matched by substring, so any name containing "en", such as "en0", is
			// accepted.
			if (name.contains("eth") || name.contains("wlan")
					|| name.contains("en"))
				r.add(nif);
		}

		return r;
	}

	public static boolean exists_macaddr(final String iface, final String addr) throws Exception {
		Log.d("Sys.valid_macaddr(iface:%s,addr:%s)", iface,
				addr);

		if (SystemUtils.IS_OS_UNIX) {
			String sAddr = unix_macaddr(iface);
			// The ifconfig result is uppercased and compared exactly, so addr must be in uppercase
			// colon form to match.
			return Strings.isEmpty(sAddr) ? false : sAddr.equals(addr);
		}

		if (SystemUtils.IS_OS_WINDOWS) {
			String sAddr = win_macaddr(iface);
			if (Strings.isNotEmpty(sAddr))
				return sAddr.equals(addr);

			// Para windows recurrir al ipconfig
			String mac = ": " + addr.replace(":", "-"); // Cambiar a formato
			// de Windows

			Process pIpconfigAll = terminal("ipconfig", "/all");
			// The output is uppercased, so a match needs addr in uppercase. A line matches only
			// when ": " plus the dashed address runs to the very end of the line, as in "... :
			// 00-1A-2B-3C-4D-5E".
			String sIpconfigAll = Utils.readLines(pIpconfigAll).toUpperCase();
			StringTokenizer st = new StringTokenizer(sIpconfigAll,
					System.getProperty("line.separator"));
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				int i = token.indexOf(mac);
				if (i != -1) {
					String ts = token.substring(i);
					if (ts.equals(mac))
						return true;
				}
			}
		}

		return false;
	}

	public static String sys_macaddr(final String iface) throws Exception {
		Log.d("Sys.sys_mac_addr(iface:%s)", iface);

		if (SystemUtils.IS_OS_UNIX)
			return unix_macaddr(iface);

		if (SystemUtils.IS_OS_WINDOWS)
			return win_macaddr(iface);

		return null;
	}

	private static String unix_macaddr(final String iface) throws Exception {
		Log.d("Sys.unix_mac(iface:%s)", iface);

		Process p = terminal("ifconfig", iface, "ether");
		String line = Utils.readLines(p);

		int len = line.length();

		// The MAC is the first word after the last "ether " in the output, and 6 is the length of
		// that prefix. For "ether aa:bb:cc:dd:ee:ff txqueuelen 1000" the result is
		// "AA:BB:CC:DD:EE:FF".
		int i = line.lastIndexOf("ether ");
		if (i == -1)
			return null;

		return line.substring(6 + i, len).trim().split("\\s+")[0].toUpperCase();
	}

	private static String win_macaddr(String iface) throws Exception {
		Log.d("Sys.win_mac(iface:%s)", iface);

		NetworkInterface ni = NetworkInterface.getByName(iface);
		// Returns null when no interface has this name.
		return ni == null ? null : fMacAddr(ni);
	}

	public static void openUrlException(final String url) {
		Desktop enlace = Desktop.getDesktop();
		try {
			// Any failure, including a malformed URI, is rethrown as an unchecked exception with
			// the same message.
			enlace.browse(new URI(url));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static void openUrl(final String url) {
		try {
			// A failure is reduced to its message on standard error.
			openUrlException(url);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	public static void openFileException(final File file) {
		Desktop enlace = Desktop.getDesktop();
		try {
			enlace.open(file);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static void openFile(final File file) {
		try {
			openFileException(file);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

	public static boolean moveToTrash(final File file) {
		if (Log.isDebug())
			Log.d("Sys.moveToTrash(file=%s)", file);

		if (SystemUtils.IS_OS_LINUX)
			return moveToXdgTrash(file);

		FileUtils fileUtils = FileUtils.getInstance();
		// Outside Linux, JNA's platform trash is used. The method returns false when there is no
		// trash or the move throws an IOException.
		if (fileUtils.hasTrash()) {
			try {
				fileUtils.moveToTrash(file);
				return true;
			} catch (IOException ioe) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Papelera de freedesktop.org (~/.local/share/Trash); jna solo busca ~/.Trash.
	 */
	private static boolean moveToXdgTrash(final File file) {
		// Resolves ~/.local/share/Trash, picks a destination name under files with
		// FileManager.rename, and writes the matching .trashinfo record under info before moving
		// the file. The Path entry is the raw URI path, so spaces are percent-encoded, and
		// DeletionDate is local time without a zone.
		try {
			File trash = FileManager.dir(FileManager.userHome(), ".local", "share", "Trash");
			File dest = FileManager.rename(FileManager.dir(trash, "files").getPath(), file.getName());
			FileManager.write(FileManager.file(trash, "info", dest.getName() + ".trashinfo"), "[Trash Info]\nPath="
					+ file.getAbsoluteFile().toURI().getRawPath() + "\nDeletionDate=" + Dates.format("yyyy-MM-dd'T'HH:mm:ss") + "\n");
			// Files.move without options fails if dest already exists; that IOException is logged
			// and the method returns false.
			java.nio.file.Files.move(file.toPath(), dest.toPath());
			return true;
		} catch (IOException e) {
			Log.e(e);
			return false;
		}
	}
}
