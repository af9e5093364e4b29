package text2barcode.app.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;

/** Export needs a display (CI runs under xvfb-run). */
class ExportImportTest {

    static final File HOME = TestHome.DIR;

    @Test
    void exportThenImportRoundTripsServices() throws Exception {
        T2bTemplate pdf = new T2bTemplate(), raw = new T2bTemplate();
        pdf.name = "PDF";
        pdf.shouldCropPdf = true;
        pdf.printerPdf = "Envio 4x6 : 0b7c";
        raw.name = "RAW";
        T2bTemplate.dao.save(List.of(pdf, raw));
        File dir = Files.createTempDirectory("ttb").toFile();

        SwingUtilities.invokeAndWait(() -> {
            ExportTemplateDialog dialog = new ExportTemplateDialog(null, true);
            dialog.chooser = new JFileChooser() {
                @Override
                public int showSaveDialog(Component parent) {
                    return APPROVE_OPTION;
                }
            };
            dialog.chooser.setSelectedFile(new File(dir, "services.ttb"));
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
        T2bTemplate.dao.delete(pdf);
        T2bTemplate.dao.delete(raw);

        ImportDirectoryItem pack = new ImportDirectoryItem(dir);
        pack.updateTemplateList();
        assertEquals(2, pack.templateCheckListModel.size());
        for (int i = 0; i < pack.templateCheckListModel.size(); i++) {
            pack.templateCheckListModel.get(i).save();
        }
        assertEquals(pdf.printerPdf, T2bTemplate.dao.find(pdf.uuid).printerPdf);
        assertNotNull(T2bTemplate.dao.find(raw.uuid));
    }

    @Test
    void malformedTtbIsRefused() throws Exception {
        File dir = Files.createTempDirectory("ttb").toFile();
        Files.writeString(new File(dir, "broken.ttb").toPath(), "[{\"name\":");
        assertThrows(Exception.class, new ImportDirectoryItem(dir)::updateTemplateList);
    }
}
