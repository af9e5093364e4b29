/*
 * Wraps operating system calls. Commands go through a shared `exec` that feeds optional stdin,
 * merges stderr into stdout and reads all output before waiting for the exit code. Administrator
 * runs use osascript on macOS and a Swing password dialog plus `sudo -S` elsewhere. URLs open
 * through `Desktop`, with a command fallback.
 */
package text2barcode.utils;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Interaccion con el sistema operativo.
 */
public final class Sys {

    /**
     * `isSuccess` is true when the exit code is 0; `output` holds stdout and stderr merged.
     */
    public static class CommandResult {
        public final boolean isSuccess;
        public final String output;

        CommandResult(boolean isSuccess, String output) {
            this.isSuccess = isSuccess;
            this.output = output;
        }
    }

    private Sys() {
    }

    /** "windows", "mac os", "linux" u "other". */
    public static String platform() {
        // The checks run in order, so the first matching flag decides the result.
        if (SystemUtils.IS_OS_WINDOWS) {
            return "windows";
        } else if (SystemUtils.IS_OS_MAC) {
            return "mac os";
        } else if (SystemUtils.IS_OS_LINUX) {
            return "linux";
        }
        return "other";
    }

    private static CommandResult exec(String input, String... cmd) throws Exception {
        // Stderr is merged so a single stream carries all output and no separate error pipe is
        // left unread.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Stdin is closed right after the optional input, so commands that read until end of input
        // do not wait forever.
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(Charset.defaultCharset()));
            }
        }
        // All output is read before `waitFor()`, so a command with large output cannot block on a
        // full pipe while this thread waits.
        String output = IOUtils.toString(p.getInputStream(), Charset.defaultCharset());
        return new CommandResult(p.waitFor() == 0, output);
    }

    /** Ejecuta un comando y regresa su salida. */
    public static String run(String... cmd) throws Exception {
        // The exit status is ignored; only the text is returned.
        return exec(null, cmd).output;
    }

    /** Ejecuta un comando como administrador, pidiendo la contraseña al usuario. */
    public static CommandResult runWithSudoPrompt(Object... args) {
        // Each argument goes through `String.valueOf`, so null becomes the text "null".
        String[] cmd = Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
        try {
            if (SystemUtils.IS_OS_MAC) {
                StringBuilder sh = new StringBuilder();
                for (String arg : cmd) {
                    // Each argument is wrapped in single quotes for the shell, and an inner quote
                    // becomes '\'' (e.g. it's becomes 'it'\''s').
                    sh.append(" '").append(arg.replace("'", "'\\''")).append('\'');
                }
                // The joined command is then escaped for an AppleScript string literal,
                // backslashes before double quotes, and run by osascript, which shows the system's
                // own authorization prompt.
                String script = "do shell script \"" + sh.toString().trim().replace("\\", "\\\\").replace("\"", "\\\"")
                        + "\" with administrator privileges";
                return exec(null, "osascript", "-e", script);
            }
            JPasswordField psw = new JPasswordField();
            // On other systems a Swing password dialog is shown. When headless or on cancel,
            // nothing runs and the result is a failure with empty output.
            if (GraphicsEnvironment.isHeadless() || JOptionPane.showConfirmDialog(null, psw, "sudo " + String.join(" ", cmd),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return new CommandResult(false, "");
            }
            // `-S` makes sudo read the password from stdin, and the empty `-p` prompt keeps prompt
            // text out of the output; e.g. (a, b) becomes `sudo -S -p "" a b`.
            String[] sudo = new String[cmd.length + 4];
            System.arraycopy(new String[]{"sudo", "-S", "-p", ""}, 0, sudo, 0, 4);
            System.arraycopy(cmd, 0, sudo, 4, cmd.length);
            // The password plus a newline is written as the process input.
            return exec(new String(psw.getPassword()) + "\n", sudo);
        } catch (Exception e) {
            Log.e(e);
            // Any failure is logged and returned as a failed result carrying the exception
            // message.
            return new CommandResult(false, e.getMessage());
        }
    }

    public static void openUrl(String url) {
        try {
            // Uses the browser through `Desktop` when supported. Otherwise it starts `open` on
            // macOS or `xdg-open` elsewhere without waiting. Errors, such as a malformed URL, are
            // only logged.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder(SystemUtils.IS_OS_MAC ? "open" : "xdg-open", url).start();
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
