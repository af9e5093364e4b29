/*
 * Builds a PDF cut template, a CSV label format named Box and a sample CSV, then runs the
 * new-service wizard for a file-scan service once per FilePrintMode and for one LAN-share service,
 * checking what each saved. The RAW service is then edited and saved through EditTemplateDialog,
 * then deleted there, with buttons pressed by their translated label from the string bundle. All
 * dialog work runs on the event thread through onEdt, and every service made is deleted at the
 * end.
 */
package text2barcode.app.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import zaldetra.model.PdfTemplate;

import text2barcode.TestHome;
import text2barcode.app.csv.T2bLabelCsv;
import text2barcode.app.template.T2bTemplate.FilePrintMode;
import text2barcode.app.template.T2bTemplate.ServiceType;

/** Services made with the new-service wizard for each type, then edited, saved and deleted in the editor. */
class CreateTemplateDialogTest {

    /**
     * Initializing this field runs TestHome's static block, so services and watched folders go
     * under the temporary home.
     */
    static final File HOME = TestHome.DIR;

    /**
     * Runs the task on the event thread and hands its result back. Any Exception, runtime ones
     * included, is caught there and rethrown on the calling thread unwrapped. An Error such as a
     * failed assertion is not caught and comes back wrapped by invokeAndWait.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Walks the wizard with Next over every step it shows for the given type, as a user accepting the values. */
    static T2bTemplate wizard(ServiceType type, FilePrintMode mode, String extra) throws Exception {
        // Fills the wizard's model directly, then calls updateComponent. The wizard returns
        // whatever the dao holds for the model's uuid afterwards, or null if it was never saved.
        return onEdt(() -> {
            CreateTemplateDialog d = new CreateTemplateDialog(null, false);
            T2bTemplate m = (T2bTemplate) d.getModel();
            m.name = mode + " " + type;
            m.serviceType = type;
            m.filePrintMode = mode;
            // Each service gets a new folder under the test home as its path.
            m.path = Files.createTempDirectory(HOME.toPath(), "watched").toString();
            m.printerType = T2bTemplate.PrinterType.NETWORK;
            m.printerUid = "127.0.0.1:9";
            // Only PDF and CSV use the extra argument. For PDF it is the printer PDF value, and
            // for CSV it is the configurator file, with the format set to the saved Box.
            if (mode == FilePrintMode.PDF) {
                m.shouldCropPdf = true;
                m.printerPdf = extra;
            } else if (mode == FilePrintMode.CSV) {
                m.fileConfigurator = extra;
                // findByName returns null when nothing matches, so the Box format must already be
                // saved or .uuid throws here.
                m.formatUid = T2bLabelCsv.findByName("Box").uuid;
            }
            d.updateComponent();
            // Presses Next at most 9 times and stops as soon as the service shows up in the dao.
            for (int i = 0; i < 9 && T2bTemplate.dao.find(m.uuid) == null; i++) d.goNextColleague();
            d.dispose();
            return T2bTemplate.dao.find(m.uuid);
        });
    }

    static void click(Container c, String key) {
        // Looks up the label text for the key in the text2barcode/lang/string bundle and clicks
        // every AbstractButton with that exact text in the tree. A matching button is clicked and
        // not searched further. Any other container, a non-matching button included, is searched
        // recursively.
        String text = ResourceBundle.getBundle("text2barcode/lang/string").getString(key);
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) ((AbstractButton) child).doClick();
            else if (child instanceof Container) click((Container) child, key);
        }
    }

    @Test
    void wizardSavesEachServiceTypeAndTheEditorSavesAndDeletesIt() throws Exception {
        PdfTemplate cut = new PdfTemplate("Cut");
        PdfTemplate.dao.save(cut);
        T2bLabelCsv format = new T2bLabelCsv();
        format.name = "Box";
        format.code = "^XA^FD%a%^FS^XZ";
        T2bLabelCsv.dao.save(format);
        File csv = new File(HOME, "sample.csv");
        Files.writeString(csv.toPath(), "a,b\n1,2\n");

        Map<FilePrintMode, T2bTemplate> made = new EnumMap<>(FilePrintMode.class);
        for (FilePrintMode mode : FilePrintMode.values()) {
            // PDF gets "Cut : " plus the cut's uuid, and every other mode gets the CSV path, which
            // only CSV uses.
            T2bTemplate t = wizard(ServiceType.fileScan, mode, mode == FilePrintMode.PDF ? "Cut : " + cut.uuid : csv.getPath());
            assertNotNull(t, mode + " service not saved");
            assertEquals(mode, t.filePrintMode);
            // Each mode's watched extensions must equal what its joinExtensions returns.
            assertEquals(mode.joinExtensions(), t.lookFileExt);
            assertEquals("127.0.0.1:9", t.printerUid);
            made.put(mode, t);
        }
        assertTrue(made.get(FilePrintMode.PDF).shouldCropPdf);
        assertEquals("Cut : " + cut.uuid, made.get(FilePrintMode.PDF).printerPdf);
        assertEquals(format.uuid, made.get(FilePrintMode.CSV).formatUid);
        assertEquals(csv.getPath(), made.get(FilePrintMode.CSV).fileConfigurator);
        // The LAN-share run passes null as extra, which the RAW branch never reads.
        T2bTemplate lan = wizard(ServiceType.lanShare, FilePrintMode.RAW, null);
        assertEquals(ServiceType.lanShare, lan.serviceType);

        // the editor keeps what each tab shows, then deletes the service
        T2bTemplate raw = made.get(FilePrintMode.RAW);
        // These values cover what the editor's tabs show. They must survive a save made through
        // the dialog.
        raw.prefix = "PRE";
        raw.suffix = "SUF";
        raw.replacements.add(new T2bReplacement("a", "b"));
        raw.textInyection = "^FD@INPUT('text','Lot')^FS";
        raw.codepage = "windows-1252";
        raw.postFileAction = T2bTemplate.PostFileAction.DELETE;
        onEdt(() -> {
            EditTemplateDialog d = new EditTemplateDialog(null);
            d.edit(raw);
            // Save is pressed on the event thread, through onEdt.
            click(d.getContentPane(), "EditTemplateDialog.btnSave.text");
            return null;
        });
        // Read back from the dao after the dialog is gone.
        T2bTemplate saved = T2bTemplate.dao.find(raw.uuid);
        assertNotSame(raw, saved, "not saved"); // saving re-reads the file
        assertEquals("PRE", saved.prefix);
        assertEquals("SUF", saved.suffix);
        assertEquals("b", saved.replacements.get(0).replacement);
        assertEquals(raw.textInyection, saved.textInyection);
        assertEquals("windows-1252", saved.codepage);
        assertEquals(T2bTemplate.PostFileAction.DELETE, saved.postFileAction);
        onEdt(() -> {
            EditTemplateDialog d = new EditTemplateDialog(null);
            d.edit(saved);
            // Delete is pressed on a dialog editing the re-read instance.
            click(d.getContentPane(), "EditTemplateDialog.btnDelete.text");
            return null;
        });
        assertNull(T2bTemplate.dao.find(raw.uuid));
        // The RAW service is already gone, and the rest are removed here through the dao.
        for (T2bTemplate t : made.values()) T2bTemplate.dao.delete(t);
        T2bTemplate.dao.delete(lan); // nothing left for the other tests' watcher and LAN share
    }
}
