/*
 * Appends timestamped lines to a per-day log file in a configured directory, which is resolved
 * once when the class loads. The static initializer prunes old logs and then fixes the file name
 * from today's date, so every write in one run goes to that same file. Messages pass through
 * format, which adds the level letter and the time, and write then appends them as UTF-8. Debug
 * output depends on isDebug, which returns false here, so the d calls write nothing.
 */
package zaldetra.utils;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import juno.util.Dates;

import org.apache.commons.io.FileUtils;

import zaldetra.config.Conf;

/**
 * Manages the system log.
 *
 */
public final class Log {

	enum Type {

		INFO("I"),
		DEBUG("D"),
		ERROR("E");

		public final String letra;

		Type(final String letra) {
			this.letra = letra;
		}

		@Override public String toString() {
			return letra;
		}
	}

	private static final File path;
	private static final File file;

	static {
		path = FileManager.dir(Conf.PATH_LOG_DEBUG);

		// Conservar solo los 5 logs más recientes
		deleteOldestLogs(path, 5);

		String strNow = Dates.format("yyyy-MM-dd");
		file = FileManager.file(path, strNow + ".log");

		d("Log.file: '" + file + "', debug: " + isDebug());
	}

	private Log() {
	}

	public static boolean isDebug() {
		return false;
	}

	public static File path() {
		return path;
	}

	public static File file() {
		return file;
	}

	public static String ftime() {
		return Dates.format("HH:mm:ss.SSS");
	}

	/**
	 * Produces text such as "[E] [14:03:07.512]  msg", with two spaces before the message;
	 * Type.toString supplies the single letter.
	 */
	private static StringBuilder format(final Type type, final CharSequence msg) {
		return new StringBuilder().append("[").append(type)
				.append("] [").append(ftime()).append("]  ").append(msg);
	}

	/**
	 * Keeps the num newest files whose names contain ".log" and hands the rest to
	 * FileManager.borrar, relying on orderByDate sorting the list in place, newest first. With 7
	 * files and num 5, the last two are passed on; with num of zero or less, len is not positive,
	 * so every match is passed on.
	 */
	public static void deleteOldestLogs(final File path, final int num) {
		List<File> files = FileManager.findByNameContaining(path, ".log");

		FileManager.orderByDate(files, "DESC");

		List<File> newest = new ArrayList<>(files.size());
		int len = Math.min(files.size(), num);
		for (int i = 0; i < len; i++)
			newest.add(files.get(i));

		files.removeAll(newest);

		FileManager.borrar(files);
	}

	public static void write(final CharSequence str) {
		// Exceptions from appending are swallowed, so a failed write is lost without notice.
		try {
			FileUtils.write(file(), str, "UTF-8", true);
		} catch (Exception e) {
		}
	}

	public static void write(final Type type, final CharSequence msg) {
		StringBuilder format = format(type, msg);

		if (isDebug())
			System.out.println(format);

		write(format.append("\n"));
	}

	public static void write(final Type type, final Throwable ex) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(bytes);
		// The whole stack trace is captured as text and logged as a single message.
		ex.printStackTrace(stream);

		StringBuilder format = format(type, bytes.toString());

		if (isDebug())
			System.err.println(format);

		write(format.append("\n"));
	}

	public static void d(final String format, final Object... vars) {
		// This check is repeated here so that String.format is skipped when debugging is off.
		if (!isDebug())
			return;

		d(String.format(format, vars));
	}

	public static void d(final String msg) {
		if (!isDebug())
			return;

		write(Type.DEBUG, msg);
	}

	public static void d(final String nombre, final Icon img) {
		// The icon's size is read before d checks isDebug, so img must not be null even when
		// debugging is off.
		d(nombre + " : w=%s, h=%s", img.getIconWidth(),
				img.getIconHeight());
	}

	public static void d(final String nombre, final Rectangle2D rect) {
		d(nombre + " : x=%s, y=%s, w=%s, h=%s", rect.getX(),
				rect.getY(), rect.getWidth(), rect.getHeight());
	}

	/**
	 * Método para registrar información.
	 *
	 * @param format El formato del mensaje a registrar.
	 * @param vars Los valores del formato.
	 */
	public static void i(final String format, final Object... vars) {
		i(String.format(format, vars));
	}

	public static void i(final String msg) {
		write(Type.INFO, msg);
	}

	/**
	 * Método para registrar un stack trace en el archivo de log.
	 *
	 * @param ex La excepción que provocó el error.
	 */
	public static void e(final Exception ex) {
		write(Type.ERROR, ex);
	}
}
