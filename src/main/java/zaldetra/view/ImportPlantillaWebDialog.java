/*
 * Reuses the import dialog but fills its list from a downloaded archive instead of a local file.
 * When the window opens, TemplatesApi downloads a zip. cargarZip unpacks it into a temporary
 * folder, collects every folder that holds .plc or .json files, and lists those folders by name in
 * the combo. Choosing a folder reads all its files into the checklist, and accepting saves the
 * checked templates as in the parent.
 */
package zaldetra.view;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;

import zaldetra.api.TemplatesApi;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.ZipUtil;

/**
 * Importa plantillas del paquete web: descarga el zip y lista sus carpetas.
 */
public class ImportPlantillaWebDialog extends ImportPlantillaDialog {

    final JComboBox<String> cbCarpetas = new JComboBox<>();
    /**
     * Runs in parallel with cbCarpetas: combo item i names carpetas.get(i), and seleccionarCarpeta
     * relies on that match.
     */
    final List<File> carpetas = new ArrayList<>();

    public ImportPlantillaWebDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("ImportPlantillaWebDialog.title"));
        // Removes the path label and browse button that the parent constructor added.
        panelTop.removeAll();
        panelTop.add(cbCarpetas);
        cbCarpetas.addActionListener(e -> seleccionarCarpeta());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                descargar();
            }
        });
    }

    private void descargar() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        TemplatesApi.get().downloadzip().execute(zip -> {
            setCursor(Cursor.getDefaultCursor());
            cargarZip(zip);
        }, error -> {
            setCursor(Cursor.getDefaultCursor());
            SwingUtil.showError(this, error);
        });
    }

    void cargarZip(File zip) throws Exception {
        File dir = FileManager.dir(FileManager.userTmpDir, "plantillas");
        // The folder is emptied first so files from an earlier download do not show up in the
        // list.
        FileManager.borrar(dir.listFiles());
        ZipUtil.unzipApache(zip, dir);
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            // Files.walk includes the root and every nested folder. A zip with templates at its
            // top level therefore also yields an entry for the root folder itself.
            s.map(Path::toFile).filter(f -> f.isDirectory() && archivos(f).length > 0).forEach(carpetas::add);
        }
        // carpetas is complete before the first addItem. That call selects the item and fires the
        // action listener, so seleccionarCarpeta already finds index 0.
        for (File carpeta : carpetas) {
            cbCarpetas.addItem(carpeta.getName());
        }
    }

    private static File[] archivos(File carpeta) {
        // Lowercasing makes the match case-insensitive: "Sobres.PLC" and "a.json" match, while
        // "a.plc.bak" does not.
        return carpeta.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(" + ExportPlantillaDialog.EXT + "|json)"));
    }

    private void seleccionarCarpeta() {
        int i = cbCarpetas.getSelectedIndex();
        // -1 means the combo has no selection.
        if (i == -1) {
            return;
        }
        List<PdfTemplate> plantillas = new ArrayList<>();
        try {
            // The templates of all matching files are concatenated. If one file fails, the error
            // is shown and the templates read before it are still listed.
            for (File f : archivos(carpetas.get(i))) {
                plantillas.addAll(leer(f));
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
        setPlantillas(plantillas);
    }
}
