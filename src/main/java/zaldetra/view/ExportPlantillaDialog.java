/*
 * Lists every stored template from PdfTemplate.read. After the user picks a destination, it writes
 * the checked ones as a single JSON list through JsonMapper. The static exportar also works
 * without the dialog.
 */
package zaldetra.view;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetra.db.JsonMapper;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Utils;

/**
 * Exporta las plantillas marcadas a un archivo .plc (lista JSON, como layouts.json).
 */
public class ExportPlantillaDialog extends ListaPlantillasDialog {

    public static final String EXT = "plc";
    /**
     * Filter for the save chooser. EXT is also reused by the import dialogs to recognise exported
     * files.
     */
    static final FileNameExtensionFilter FILTRO = new FileNameExtensionFilter("PDF Label CUT (.plc)", EXT);

    public ExportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal, "ExportPlantillaDialog.title", "ExportPlantillaDialog.exportar");
        setPlantillas(PdfTemplate.read());
    }

    public static void exportar(List<PdfTemplate> plantillas, File file) throws Exception {
        FileManager.write(file, JsonMapper.getInstance().stringify(plantillas));
    }

    @Override
    boolean procesar(List<PdfTemplate> seleccion) throws Exception {
        JFileChooser chooser = SwingUtil.chooser(FileManager.USER_HOME);
        chooser.setFileFilter(FILTRO);
        // Cancelling returns false, so the base class keeps the dialog open with the selection
        // intact.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // Write errors propagate to ListaPlantillasDialog, which shows them and keeps the dialog
        // open.
        exportar(seleccion, Utils.getSelectedFileWithExtension(chooser));
        return true;
    }
}
