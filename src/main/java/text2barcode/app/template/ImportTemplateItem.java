package text2barcode.app.template;

import java.io.File;

import zaldetra.model.PdfTemplate;
import zaldetra.view.ExportPlantillaDialog;

import text2barcode.utils.FileManager;

/**
 * One import row: a service and/or the PDF Label CUT crop template it uses.
 */
public class ImportTemplateItem {

    public final T2bTemplate t2bTemplate;
    public final PdfTemplate pdfTemplate;

    public ImportTemplateItem(T2bTemplate t2bTemplate, PdfTemplate pdfTemplate) {
        this.t2bTemplate = t2bTemplate;
        this.pdfTemplate = pdfTemplate;
    }

    /**
     * The model stored in an export file: .ttb services or .plc PDF Label CUT templates; null for other files.
     */
    public static Class<?> getClassForExtension(File file) {
        String ext = FileManager.ext(file).toLowerCase();
        if (ext.equals("ttb")) return T2bTemplate.class;
        if (ext.equals(ExportPlantillaDialog.EXT)) return PdfTemplate.class;
        return null;
    }

    public static boolean isT2bTemplate(Class<?> classOf) {
        return classOf == T2bTemplate.class;
    }

    public static boolean isPdfTemplate(Class<?> classOf) {
        return classOf == PdfTemplate.class;
    }

    /**
     * Saves the service and its crop template.
     */
    public void save() throws Exception {
        if (pdfTemplate != null) PdfTemplate.dao.save(pdfTemplate);
        if (t2bTemplate != null) T2bTemplate.dao.save(t2bTemplate);
    }

    @Override
    public String toString() {
        if (t2bTemplate == null) return pdfTemplate.nombre + " (PDF Label CUT)";
        return pdfTemplate == null ? t2bTemplate.name : t2bTemplate.name + " + PDF cut";
    }
}
