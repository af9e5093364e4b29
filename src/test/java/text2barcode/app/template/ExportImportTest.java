/*
 * Round-trips services through .ttb files. Export runs through ExportTemplateDialog with a file
 * chooser that approves a fixed path without showing, and import runs through ImportDirectoryItem
 * reading the whole folder. A second test writes two files with JsonMapper and checks that
 * ImportTemplateDialog, given both in turn, checks only the second file's services, in order. A
 * third expects truncated JSON to make the folder import throw.
 */
package text2barcode.app.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.commons.CheckableListModel;
import text2barcode.db.JsonMapper;

/** Export needs a display (CI runs under xvfb-run). */
class ExportImportTest {

    /**
     * Initializing this field runs TestHome's static block first.
     */
    static final File HOME = TestHome.DIR;

    @Test
    void exportThenImportRoundTripsServices() throws Exception {
        T2bTemplate pdf = new T2bTemplate(), raw = new T2bTemplate();
        pdf.name = "PDF";
        pdf.shouldCropPdf = true;
        // A "name : uuid" style value whose text must come back unchanged after import.
        pdf.printerPdf = "Envio 4x6 : 0b7c";
        raw.name = "RAW";
        T2bTemplate.dao.save(List.of(pdf, raw));
        File dir = Files.createTempDirectory("ttb").toFile();

        SwingUtilities.invokeAndWait(() -> {
            ExportTemplateDialog dialog = new ExportTemplateDialog(null, true);
            // The override returns APPROVE_OPTION without opening a window, so export goes
            // straight to the selected file.
            dialog.chooser = new JFileChooser() {
                @Override
                public int showSaveDialog(Component parent) {
                    return APPROVE_OPTION;
                }
            };
            dialog.chooser.setSelectedFile(new File(dir, "services.ttb"));
            // Both services are added by hand and checked, so export writes exactly these two.
            dialog.listModel.addElement(pdf);
            dialog.listModel.addElement(raw);
            dialog.listModel.checkAll(true);
            try {
                Field export = ExportTemplateDialog.class.getDeclaredField("btnExport");
                export.setAccessible(true);
                ((JButton) export.get(dialog)).doClick();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Deleting both before importing means the find calls below can only succeed if import
        // recreated them.
        T2bTemplate.dao.delete(pdf);
        T2bTemplate.dao.delete(raw);

        ImportDirectoryItem pack = new ImportDirectoryItem(dir);
        pack.updateTemplateList();
        // Both services come back from the exported file in the folder.
        assertEquals(2, pack.templateCheckListModel.size());
        for (int i = 0; i < pack.templateCheckListModel.size(); i++) {
            // Saving each item writes its service back through the dao.
            pack.templateCheckListModel.get(i).save();
        }
        assertEquals(pdf.printerPdf, T2bTemplate.dao.find(pdf.uuid).printerPdf);
        assertNotNull(T2bTemplate.dao.find(raw.uuid));
    }

    @Test
    @SuppressWarnings("unchecked")
    void importChecksOnlyTheServicesOfTheLastFileInListOrder() throws Exception {
        List<T2bTemplate> services = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            T2bTemplate it = new T2bTemplate();
            it.name = "S" + i;
            services.add(it);
        }
        // A fresh folder per test keeps the other tests' files out of the import.
        File dir = Files.createTempDirectory("ttb").toFile(), first = new File(dir, "first.ttb"), second = new File(dir, "second.ttb");
        // The first file holds S0 alone, and the second holds S1 to S5.
        Files.writeString(first.toPath(), JsonMapper.getInstance().stringify(services.subList(0, 1)));
        Files.writeString(second.toPath(), JsonMapper.getInstance().stringify(services.subList(1, 6)));
        List<String> checked = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ImportTemplateDialog dialog = new ImportTemplateDialog(null, true);
            dialog.setSelectedFile(first);
            // Selecting the second file after the first must leave only its five services checked.
            dialog.setSelectedFile(second);
            try {
                Field model = ImportTemplateDialog.class.getDeclaredField("listModel");
                model.setAccessible(true);
                // listModel is private, so the test reads it through reflection on the event
                // thread.
                for (ImportTemplateItem it : ((CheckableListModel<ImportTemplateItem>) model.get(dialog)).getCheckedItems()) {
                    checked.add(it.t2bTemplate.name);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            dialog.dispose();
        });
        assertEquals(List.of("S1", "S2", "S3", "S4", "S5"), checked);
    }

    @Test
    void malformedTtbIsRefused() throws Exception {
        File dir = Files.createTempDirectory("ttb").toFile();
        // The JSON is cut off mid-object.
        Files.writeString(new File(dir, "broken.ttb").toPath(), "[{\"name\":");
        // The method reference builds the ImportDirectoryItem right away, so only
        // updateTemplateList runs inside assertThrows. An exception from the constructor would
        // escape the assertion.
        assertThrows(Exception.class, new ImportDirectoryItem(dir)::updateTemplateList);
    }
}
