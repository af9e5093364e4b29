/*
 * Starts with an empty list. examinar loads templates from a chosen .plc or .json file into the
 * checklist, and procesar saves the checked ones through PdfTemplate.dao. The top panel holds the
 * loaded path and the browse button; the web subclass replaces both.
 */
package zaldetra.view;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileNameExtensionFilter;

import zaldetra.db.JsonMapper;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;

/**
 * Importa las plantillas marcadas de un archivo exportado (.plc) o de un layouts.json.
 */
public class ImportPlantillaDialog extends ListaPlantillasDialog {

    final JLabel lblArchivo = new JLabel();

    public ImportPlantillaDialog(Frame parent, boolean modal) {
        super(parent, modal, "ImportPlantillaDialog.title", "ImportPlantillaDialog.importar");
        panelTop.add(lblArchivo);
        panelTop.add(btn("examinar", this::examinar));
    }

    public static List<PdfTemplate> leer(File file) throws Exception {
        // Parses the whole file as a JSON list of PdfTemplate; malformed content throws instead of
        // returning a partial list.
        return JsonMapper.getInstance().readList(file, PdfTemplate.class);
    }

    public static void importar(List<PdfTemplate> plantillas) throws Exception {
        // Saves all the given templates in one dao call, and any error propagates to the caller.
        PdfTemplate.dao.save(plantillas);
    }

    private void examinar() {
        JFileChooser chooser = SwingUtil.chooser(FileManager.USER_HOME);
        chooser.setFileFilter(new FileNameExtensionFilter("PDF Label CUT (.plc, .json)", ExportPlantillaDialog.EXT, "json"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                // The label is updated only after a successful read. On failure, the previous list
                // and path stay visible.
                setPlantillas(leer(file));
                lblArchivo.setText(file.getPath());
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    @Override
    boolean procesar(List<PdfTemplate> seleccion) throws Exception {
        // Always returns true, so a successful save closes the dialog; an exception keeps it open
        // through the base handler.
        importar(seleccion);
        return true;
    }
}
