/*
 * Writes timestamped log lines to one file per day under the configured log directory. The static
 * block first trims old log files down to five, then picks the file named after today. Every entry
 * passes through formatMessage and write, and write swallows I/O failures. Because isDebug()
 * returns false, debug calls write nothing and nothing is echoed to the console, while info and
 * error entries always go to the file.
 */
package text2barcode.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import juno.io.Files;
import juno.util.Dates;

import text2barcode.config.AppConfigs;

public final class Log { 
	//Rotar el log diariamente con un inicio.
	enum Type {
		INFO("I"),
		DEBUG("D"),
		ERROR("E");
		
		public final String letra;
		Type(String letra) { this.letra = letra; }
		@Override public String toString() { return this.letra; }
	}
	
	/**
	 * Static initialisers run in text order, so path is set before the static block below uses it.
	 */
	private static final File path = FileManager.dir(AppConfigs.LOG_DIRECTORY_PATH);
	private static final File file;
	
	static {
		deleteOldestLogs(path, 5);
		file = FileManager.file(path, Dates.format("yyyy-MM-dd")+".log");
		d("Log.init file:'"+file+"' debug:"+isDebug());
	}
	private Log() { }
	
	public static boolean isDebug() {
		return false;
	}
	
	public static File path() {
		return path;
	}
	
	public static File file() {
		return file;
	}
	
	public static String currentTime() {
		return Dates.format("HH:mm:ss.SSS");
	}
	
	/**
	 * Produces text like "[E] [HH:mm:ss.SSS]  message", using the one-letter code of the Type.
	 */
	private static StringBuilder formatMessage(Type type, CharSequence message) {
		return new StringBuilder()
		.append("[").append(type).append("]")
		.append(" [").append(currentTime()).append("]  ")
		.append(message);
	}
	
	/**
	 * Sorts the ".log" files with FileManager.orderByDate and deletes every file after the first
	 * retainCount; with retainCount 5 and 7 files, the last 2 in that order go.
	 */
	public static void deleteOldestLogs(File directory, int retainCount) {
        // Obtener todos los archivos con la extensión .log
        List<File> files = FileManager.findByNameContaining(directory, ".log");
        // Ordenar los archivos por fecha
        FileManager.orderByDate(files, false);

        // Si hay más de retainCount archivos, eliminar los más antiguos
        if (files.size() <= retainCount) return;
        List<File> toDelete = new ArrayList<>(files.subList(retainCount, files.size()));
        FileManager.delete(toDelete);
    }
	
	/**
	 * Exceptions are dropped so logging never throws into the caller, including during the static
	 * initialiser.
	 */
	public static void write(CharSequence str) {
		try {
			Files.write(file(), str, true, "UTF-8");
		} catch(Exception e) {
			//Ignore
		}
	}
	
	public static void write(Type type, CharSequence message) {
		StringBuilder cs = formatMessage(type, message);
		if(isDebug()) System.out.println(cs);
		write(cs.append("\n"));
	}
	
	/**
	 * The whole stack trace is captured into a string and written as a single entry.
	 */
	public static void write(Type type, Throwable error) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		error.printStackTrace(new PrintStream(bytes));
		StringBuilder cs = formatMessage(type, bytes.toString());
		if(isDebug()) System.err.println(cs);
		write(cs.append("\n"));
	}

	/**
	 * String.format only runs while debugging, so arguments are not formatted otherwise.
	 */
	public static void d(String format, Object... vars) {
		if(isDebug()) d(String.format(format, vars));
	}
	
	public static void d(String message) {
		if(isDebug()) write(Type.DEBUG, message);
	}
	
	public static void i(String format, Object... vars) {
		i(String.format(format, vars));
	}
	
	public static void i(String message) {
		write(Type.INFO, message);
	}

	public static void e(String message) {
		write(Type.ERROR, message);
	}

	public static void e(Exception error) {
		write(Type.ERROR, error);
	}

	public static void e(String format, Object... vars) {
		e(String.format(format, vars));
	}
		
}
