/*
 * Shows a modal password dialog and, on OK, runs `sudo -S` followed by the arguments as text,
 * writing the password and a newline to the process input. Returns true only on exit code 0;
 * cancel, or any exception (which is logged), gives false.
 */
package zaldetra.components;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import zaldetra.utils.Log;

/**
 * Pide la contraseña de administrador y ejecuta un comando con sudo.
 */
public final class SudoAskPswDialog {

    private SudoAskPswDialog() {
    }

    public static boolean system(Object... cmd) {
        JPasswordField psw = new JPasswordField(20);
        String title = "PDF Label CUT needs administrator permissions";
        if (JOptionPane.showConfirmDialog(null, psw, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return false;
        }
        // Unlike `Sys`, no `-p` option is passed, so sudo's prompt goes into the merged output,
        // which is discarded.
        List<String> args = new ArrayList<>(List.of("sudo", "-S"));
        for (Object it : cmd) {
            args.add(String.valueOf(it));
        }
        try {
            Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
            try (OutputStream out = p.getOutputStream()) {
                out.write((new String(psw.getPassword()) + "\n").getBytes());
            }
            // Output is drained so the process cannot block writing it before `waitFor` returns.
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            return p.waitFor() == 0;
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }
}
