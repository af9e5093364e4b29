/*
 * Drives PrinterToolsDialog by reaching its private fields through reflection, clicking its
 * buttons on the event thread and reading each job from a local ServerSocket that stands in for a
 * network printer. One test covers calibration, a dropped zip of commands and the test label, each
 * arriving as its own connection. The other checks that settings saved when one dialog closes are
 * loaded by the next dialog when it opens.
 */
package text2barcode.app.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.commons.DragAndDrop;
import text2barcode.config.AppConfigs;

/** The printer tools dialog against a network printer on 127.0.0.1. Needs a display (CI runs under xvfb-run). */
class PrinterToolsDialogTest {

    /**
     * Initializing this field runs TestHome's static block, so settings and files land in the
     * temporary home.
     */
    static final File HOME = TestHome.DIR;

    @Test
    void maintenanceRawCommandsFromADroppedZipAndTestLabelReachThePrinter() throws Exception {
        // Raises the free-version print limit so the three jobs below are not stopped by it.
        AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE);
        File zip = new File(HOME, "commands.zip");
        // The archive holds one entry, label.txt, and its text is what must reach the printer
        // after the drop.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("label.txt"));
            out.write("^XA^FDzip^FS^XZ".getBytes());
        }
        try (ServerSocket printer = new ServerSocket(0)) {
            PrinterToolsDialog dialog = new PrinterToolsDialog(null);
            SwingUtilities.invokeAndWait(() -> {
                this.<AbstractButton>get(dialog, "rbtnIp").setSelected(true);
                this.<JTextField>get(dialog, "txtIpPrinter").setText("127.0.0.1:" + printer.getLocalPort());
                this.<AbstractButton>get(dialog, "btnCalibrateZpl").doClick();
            });
            // Calibration sends exactly this command text in a single connection.
            assertEquals("^XA^MNY^XZ ~JC^XA^JUS^XZ\r\n", received(printer));

            // The file drop fills txtData without returning the text. The loop waits up to 50 ×
            // 100 ms = 5 s for the text area to be filled.
            this.<DragAndDrop>get(dialog, "arrastrarArchivo").dropFile(zip);
            JTextArea data = get(dialog, "txtData");
            for (int i = 0; i < 50 && data.getText().isEmpty(); i++) Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> this.<AbstractButton>get(dialog, "btnSendToPrinter").doClick());
            // Trimming drops whitespace the sender may add around the entry's text.
            assertEquals("^XA^FDzip^FS^XZ", received(printer).trim());

            SwingUtilities.invokeAndWait(() -> this.<AbstractButton>get(dialog, "btnTest").doClick());
            // In ZPL, ^GFA introduces ASCII graphic field data, so its presence shows the test
            // label was sent as an image.
            assertTrue(received(printer).contains("^GFA"), "test label image");
            dialog.dispose();
        }
    }

    @Test
    void settingsAreRemembered() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PrinterToolsDialog first = new PrinterToolsDialog(null);
            this.<AbstractButton>get(first, "rbtnIp").setSelected(true);
            this.<JTextField>get(first, "txtIpPrinter").setText("127.0.0.1:9999");
            this.<JTextArea>get(first, "txtData").setText("~WC");
            // Dispatching WINDOW_CLOSED directly runs the dialog's window listeners without
            // closing anything on screen. This is what stores the three values here.
            first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSED));

            PrinterToolsDialog second = new PrinterToolsDialog(null);
            // WINDOW_OPENED likewise runs the open listeners on the second dialog, which must load
            // the values the first one stored.
            second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_OPENED));
            assertTrue(this.<AbstractButton>get(second, "rbtnIp").isSelected());
            assertEquals("127.0.0.1:9999", this.<JTextField>get(second, "txtIpPrinter").getText());
            assertEquals("~WC", this.<JTextArea>get(second, "txtData").getText());
            first.dispose();
            second.dispose();
        });
    }

    /**
     * The timeout covers only accept, so waiting more than 5000 ms for a connection throws
     * SocketTimeoutException. readAllBytes then reads until the sender closes the socket, and the
     * bytes are decoded with the platform default charset.
     */
    static String received(ServerSocket printer) throws Exception {
        printer.setSoTimeout(5000);
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Looks only at fields declared on the owner's runtime class, not inherited ones, and wraps
     * any reflection failure in IllegalStateException. The cast is unchecked, so a wrong type
     * fails later, where the value is used.
     */
    @SuppressWarnings("unchecked")
    <T> T get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
