/*
 * Checked exception that carries a dialog title and a message, plus a flag for whether the folder
 * service must stop.
 */
package text2barcode.service;

/**
 * Error del servicio; con {@code stopService} el servicio de carpetas se detiene.
 */
public class FileWatcherError extends Exception {

    public final String title;
    public final boolean stopService;

    public FileWatcherError(String title, String message, boolean stopService) {
        super(message);
        this.title = title;
        this.stopService = stopService;
    }

    public FileWatcherError(Exception cause, boolean stopService) {
        // Falls back to the cause's `toString()` when it has no message, so the message is not
        // null.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        // The title is the cause's simple class name, e.g. IOException.
        this.title = cause.getClass().getSimpleName();
        this.stopService = stopService;
    }

    public FileWatcherError(Exception cause) {
        this(cause, false);
    }

    public FileWatcherError(String message) {
        this("Error", message, false);
    }

    public static FileWatcherError of(Exception e) {
        // Returns a `FileWatcherError` unchanged, keeping its title and `stopService`. Any other
        // exception is wrapped with `stopService` false.
        return e instanceof FileWatcherError ? (FileWatcherError) e : new FileWatcherError(e);
    }
}
