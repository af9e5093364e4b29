/*
 * Main window of a label-cutting tool. The user picks a template from a list and loads a PDF, a
 * ZPL text file, a ZIP holding ZPL text, or an image; the template's cuts are then either exported
 * or printed. The selected PdfTemplate drives the rest: selecting it binds the shared NodesModel
 * (its cuts and images lists) and the PDPanelView page view, and any change the nodes model
 * reports writes every template back to storage. File loading, page building and cutting run
 * inside RunProgress tasks, which show the progress bar and turn exceptions into error dialogs.
 * Saved preferences are restored when the window opens and stored when it closes. A WatchFiles
 * service, started and stopped from the watch tab, calls back here to run cuts and to write to the
 * log area.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.util.Dates;
import juno.util.Strings;

import zaldetra.components.ArrastreYSuelte;
import zaldetra.components.PDNodeView;
import zaldetra.components.PDPanelView;
import zaldetra.components.Toast;
import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.services.WatchFiles;
import zaldetra.storage.AppPref;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;
import zaldetra.utils.Utils;
import zaldetra.utils.ZipUtil;
import zaldetra.utils.ZplViewer;
import zaldetra.utils.pdf.PdfFileDoc;
import zaldetra.utils.pdf.PdfPrintDoc;

/**
 * Single frame holding the template list, the cuts/images side lists and a two-tab main area. Tab
 * index 0 is the cut tab (panelCut) and index 1 is the design tab (panelDiseno). Several methods
 * below rely on those indices, so adding or reordering tabs in initComponents changes their
 * behavior.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * Field initializers (panelPdf, arrastrarArchivo, nodes, listModelTemplates, layersListener)
     * run before this body, so they already exist when the models are wired here. The drop target
     * is created only after initComponents. This means enabledOpenButton, which touches
     * dropTarget, must not be reached until construction has finished, as windowOpened does.
     */
    public MainFrame() {
        // Each construction overwrites the static reference, so it points at the most recently
        // built frame.
        MainFrame.instance = this;
        initComponents();
        // panelPdf is created by a field initializer, not by initComponents, so it is added to the
        // design tab by hand here.
        panelPdf.setOpaque(false);
        panelDiseno.add(panelPdf, BorderLayout.CENTER);
        listViewTemplates.setModel(listModelTemplates);
        // From here on, every add, remove or change reported by the nodes model triggers
        // guardarPlantillas, so edits to cuts and images are persisted without an explicit save.
        nodes.addListDataListener(layersListener);
        panelPdf.setModel(nodes);
        listViewCuts.setModel(nodes.cuts);
        listViewImgs.setModel(nodes.images);
        // Drops anywhere on the frame go to arrastrarArchivo and then setFileAsync.
        // enabledOpenButton switches the target on and off with the template selection.
        dropTarget = new DropTarget(this, arrastrarArchivo);
        progressBar.setVisible(false);
        // Replaces the icon initComponents set from the class path with the one supplied by Lang.
        lblArrastreArchivo.setIcon(Lang.getIcon("main_arrastre.png"));
    }

    /**
     * Reference to the running frame for code that has no other handle on it; set in the
     * constructor.
     */
    public static MainFrame instance;

    /**
     * Raw list model whose elements are PdfTemplate objects; they are cast back on read in
     * getTemplateSelected and cerrarPdfs. Its index order is the index saved as layoutIndex in
     * preferences.
     */
    DefaultListModel listModelTemplates = new DefaultListModel();

    /**
     * Shared cuts/images model that is rebound to whichever template is selected. The design panel
     * and both side lists all read from it.
     */
    NodesModel nodes = new NodesModel();

    /**
     * Kept so enabledOpenButton can activate or deactivate dropping.
     */
    DropTarget dropTarget;

    @Override
    public Image getIconImage() {
        return Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("zaldetra/img/pdf_64.png"));
    }

    /**
     * The restore work is queued with invokeLater so it runs after the opened event has been
     * dispatched. After state is restored, the user is offered to start the watch service, but
     * only when the restored template already has at least one cut.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        SwingUtilities.invokeLater(() -> {
            windowOpened();
            PdfTemplate mTemplate = getTemplateSelected();
            if (mTemplate != null && !mTemplate.cuts.isEmpty()) {
                startAsk();
            }
        });
    }

    /**
     * Order matters. Templates are loaded before the saved index is selected, and selecting fires
     * listViewTemplatesValueChanged, which binds the nodes model. noHayPlantillas then reads the
     * freshly bound cuts. The final tab switch leaves the design tab showing whatever
     * noHayPlantillas did.
     */
    public void windowOpened() {
        Log.d("Main.windowOpened()");
        AppPref prefe = AppPref.get();
        rbtnExportar.setSelected(prefe.accionExportar);
        rbtnImprimir.setSelected(prefe.accionImprimir);
        cargarPlantillas();
        // An out-of-range saved index, for example 5 when only 3 templates remain, becomes -1,
        // leaving nothing selected.
        seleccionaPlantilla(prefe.layoutIndex);
        noHayPlantillas();
        tabPanel.setSelectedComponent(panelDiseno);
    }

    /**
     * Open PDFs are closed before the cache directory is emptied, so the cached files are no
     * longer in use when they are deleted. With EXIT_ON_CLOSE this handler runs before the JVM
     * exits.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        Log.d("Main.windowClosing()");
        cerrarPdfs();
        AppPref prefe = AppPref.get();
        prefe.accionExportar = rbtnExportar.isSelected();
        prefe.accionImprimir = rbtnImprimir.isSelected();
        // Stores -1 when no template is selected; on the next start seleccionaPlantilla turns that
        // into no selection.
        prefe.layoutIndex = listViewTemplates.getSelectedIndex();
        prefe.guardar();
        FileManager.borrar(new File(Conf.PATH_CACHE).listFiles());
    }

    /**
     * A null selection is handled inside deleteTemplate, which returns without asking.
     */
    private void btnDelPlantillaActionPerformed(java.awt.event.ActionEvent evt) {
        deleteTemplate(getTemplateSelected());
    }

    private void btnAddPlantillaActionPerformed(java.awt.event.ActionEvent evt) {
        newTemplate();
    }

    /**
     * editTemplate returns immediately when nothing is selected.
     */
    private void btnEditPlantillaActionPerformed(java.awt.event.ActionEvent evt) {
        editTemplate(getTemplateSelected());
    }

    /**
     * Components built in initComponents. The public ones (cut/image lists, panelCut, progressBar,
     * radio buttons, tabPanel) are reachable from other classes through the frame.
     */
    private javax.swing.JButton btnAddPlantilla;
    private javax.swing.JButton btnDelPlantilla;
    private javax.swing.JButton btnEditPlantilla;
    private javax.swing.JButton btnStart;
    private javax.swing.JButton btnStop;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JSplitPane container;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JLabel lblAccion;
    private javax.swing.JLabel lblAdmArchivos;
    private javax.swing.JLabel lblArrastreArchivo;
    private javax.swing.JLabel lblExtractor;
    private javax.swing.JLabel lblNomDiseno;
    public javax.swing.JList listViewCuts;
    public javax.swing.JList listViewImgs;
    private javax.swing.JList listViewTemplates;
    private javax.swing.JMenu menuBuyConsumable;
    private javax.swing.JMenu menuFile;
    private javax.swing.JMenu menuHelp;
    private javax.swing.JMenu menuImprimir;
    private javax.swing.JMenuItem menuItemAbout;
    private javax.swing.JMenuItem menuItemDeleteCut;
    private javax.swing.JMenuItem menuItemDeleteImg;
    private javax.swing.JMenuItem menuItemDuplicateCutDown;
    private javax.swing.JMenuItem menuItemEditCut;
    private javax.swing.JMenuItem menuItemEditImg;
    private javax.swing.JMenuItem menuItemExit;
    private javax.swing.JMenuItem menuItemGraphicsImg;
    private javax.swing.JMenuItem menuItemOpenFile;
    private javax.swing.JMenuItem menuItemSettingsExport;
    private javax.swing.JMenuItem menuItemSettingsImport;
    private javax.swing.JMenuItem menuItemSettingsImportWeb;
    private javax.swing.JMenuItem menuItemToPrint;
    private javax.swing.JMenuItem menuItemTutorial;
    private javax.swing.JMenu menuSettingsImport;
    private javax.swing.JMenuItem menuZplViewer;
    public javax.swing.JPanel panelCut;
    private javax.swing.JScrollPane panelCuts;
    private javax.swing.JPanel panelDiseno;
    private javax.swing.JScrollPane panelImgs;
    private javax.swing.JPanel panelIzquierdo;
    private javax.swing.JPanel panelWatch;
    private javax.swing.JPopupMenu popupMenuCuts;
    private javax.swing.JPopupMenu popupMenuImgs;
    public javax.swing.JProgressBar progressBar;
    public javax.swing.JRadioButton rbtnExportar;
    public javax.swing.JRadioButton rbtnImprimir;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JScrollPane scrollPaneLog;
    private javax.swing.JTabbedPane tabPaneUtils;
    public javax.swing.JTabbedPane tabPanel;
    private javax.swing.JTextArea txtLog;

    /**
     * Keeps the side tabs in step with the main tab: the cut tab shows the watch panel, and the
     * design tab shows the cuts list. Any other index leaves the side tab unchanged.
     */
    private void tabPanelStateChanged(javax.swing.event.ChangeEvent evt) {
        switch (tabPanel.getSelectedIndex()) {
            case 0:
                tabPaneUtils.setSelectedComponent(this.panelWatch);
                break;
            case 1:
                tabPaneUtils.setSelectedComponent(this.panelCuts);
                break;

        }
    }

    /**
     * Reuses the menu item, so the label's click obeys the same enabled state and handler as File
     * > Open.
     */
    private void lblArrastreArchivoMouseClicked(java.awt.event.MouseEvent evt) {
        menuItemOpenFile.doClick();
    }

    /**
     * Modal dialog; nothing in this frame changes afterwards.
     */
    private void menuItemSettingsExportActionPerformed(java.awt.event.ActionEvent evt) {
        ExportPlantillaDialog dialog = new ExportPlantillaDialog(this, true);
        dialog.showDialog(this);
    }

    /**
     * Templates are reloaded from storage only when the dialog reports a successful import.
     */
    private void menuItemSettingsImportActionPerformed(java.awt.event.ActionEvent evt) {
        ImportPlantillaDialog dialog = new ImportPlantillaDialog(this, true);
        if (dialog.showDialog(this)) {
            cargarPlantillas();
        }
    }

    private void menuZplViewerActionPerformed(java.awt.event.ActionEvent evt) {
        ZplViewerDialog dialog = new ZplViewerDialog(this, true);
        dialog.showDialog(this);
    }

    /**
     * Adjusting events are skipped so a drag or click sequence causes one template switch, not
     * several.
     */
    private void listViewTemplatesValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        int index = listViewTemplates.getSelectedIndex();
        // A cleared selection (-1) is ignored here, so the unbind branch of setTemplateSelected is
        // not reached through this listener.
        if (index != -1) {
            setTemplateSelected(getTemplateSelected());
        }
    }

    private void menuItemDeleteCutActionPerformed(java.awt.event.ActionEvent evt) {
        // Works on the list row chosen by listViewCutsMousePressed or by openMenu. The selection
        // is cleared afterwards because the removed row's index now refers to a different cut.
        nodes.cuts.remove(listViewCuts.getSelectedIndex());
        listViewCuts.clearSelection();
    }

    /**
     * Both buttons go through a confirmation dialog before touching the watch service.
     */
    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {
        stopAsk();
    }

    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {
        startAsk();
    }

    private void menuItemEditCutActionPerformed(java.awt.event.ActionEvent evt) {
        // -1 means no row is selected, and then the menu item does nothing.
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            editNode(nodes.cuts.get(index));
        }
    }

    private void menuItemAboutActionPerformed(java.awt.event.ActionEvent evt) {
        AcercaDeDialog.mostrarAcercaDe();
    }

    private void menuItemTutorialActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens the tutorial page in the system browser through Sys.openUrl.
        Sys.openUrl("https://labels.example/tutorial");
    }

    private void menuItemExitActionPerformed(java.awt.event.ActionEvent evt) {
        System.exit(0);
    }

    private void menuItemToPrintActionPerformed(java.awt.event.ActionEvent evt) {
        // The template is read now, before the background task starts, so switching templates
        // while it runs does not change what gets cut.
        procesarCorteAsync(getTemplateSelected());
    }

    private void menuItemOpenFileActionPerformed(java.awt.event.ActionEvent evt) {
        // Ctrl+O, the drop label click and the panel's open button all end here.
        examinarPdf();
    }

    private void listViewCutsMousePressed(java.awt.event.MouseEvent evt) {
        // locationToIndex returns the nearest row, or -1 for an empty list. Selecting on press,
        // before the popup menu appears, makes the popup's actions apply to the row under the
        // pointer.
        int currentRow = listViewCuts.locationToIndex(evt.getPoint());
        listViewCuts.setSelectedIndex(currentRow);
        // Highlights the matching cut in the page view so the list and the drawing agree.
        panelPdf.requestFocusCut(currentRow);
    }

    private void listViewCutsMouseClicked(java.awt.event.MouseEvent evt) {
        // Selection was already set by the press handler, so a double-click edits the row that was
        // clicked.
        if (evt.getClickCount() == 2) {
            int index = listViewCuts.getSelectedIndex();
            if (index != -1) {
                editNode(nodes.cuts.get(index));
            }
        }
    }

    private void listViewImgsMouseClicked(java.awt.event.MouseEvent evt) {
        // Same double-click pattern as the cuts list, applied to images.
        if (evt.getClickCount() == 2) {
            int index = listViewImgs.getSelectedIndex();
            if (index != -1) {
                editNode(nodes.images.get(index));
            }
        }
    }

    private void listViewImgsMousePressed(java.awt.event.MouseEvent evt) {
        // Selects on press for the same reason as the cuts list: popup actions read the list
        // selection.
        int currentRow = listViewImgs.locationToIndex(evt.getPoint());
        listViewImgs.setSelectedIndex(currentRow);
        panelPdf.requestFocusImg(currentRow);

    }

    private void menuItemEditImgActionPerformed(java.awt.event.ActionEvent evt) {
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            editNode(nodes.images.get(index));
        }
    }

    private void menuItemDeleteImgActionPerformed(java.awt.event.ActionEvent evt) {
        // Removes by the current selection, then clears it so the stale index is not reused.
        nodes.images.remove(listViewImgs.getSelectedIndex());
        listViewImgs.clearSelection();
    }

    /**
     * Hands the selected cut to the page view, which creates the duplicate itself.
     */
    private void menuItemDuplicateCutDownActionPerformed(java.awt.event.ActionEvent evt) {
        int index = listViewCuts.getSelectedIndex();
        if (index != -1) {
            panelPdf.duplicateCutDown(nodes.cuts.get(index));
        }
    }

    /**
     * Opens the image-specific dialog rather than the generic node dialog used by Edit.
     */
    private void menuItemGraphicsImgActionPerformed(java.awt.event.ActionEvent evt) {
        int index = listViewImgs.getSelectedIndex();
        if (index != -1) {
            editImg(nodes.images.get(index));
        }
    }

    /**
     * Same reload-on-success rule as the file import.
     */
    private void menuItemSettingsImportWebActionPerformed(java.awt.event.ActionEvent evt) {
        ImportPlantillaWebDialog dialog = new ImportPlantillaWebDialog(this, true);
        if (dialog.showDialog(this)) {
            cargarPlantillas();
        }
    }

    /**
     * Opens the store dialog modally over the root pane.
     */
    private void menuBuyConsumableMousePressed(java.awt.event.MouseEvent evt) {
        StoreDialog dialog = new StoreDialog(this, true);
        if (dialog.showDialog(rootPane)) {

        }
    }

    /**
     * Dropped files follow the same extension dispatch as files picked in the chooser, including
     * images.
     */
    private ArrastreYSuelte arrastrarArchivo = new ArrastreYSuelte() {
        @Override
        public void dropFile(File file) {
            setFileAsync(file);
        }
    };

    /**
     * The frame is built and shown on the event dispatch thread, as Swing requires.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(() -> {
            new MainFrame().setVisible(true);
        });
    }

    /**
     * Page view subclass that routes its own open and print buttons to this frame's menu handlers
     * and shows this frame's popup menus for a clicked cut or image. As a field initializer it
     * exists before the constructor body adds it to the design tab.
     */
    private PDPanelView panelPdf = new PDPanelView() {
        @Override
        public void openFileActionPerformed(ActionEvent evt) {
            menuItemOpenFileActionPerformed(evt);
        }

        @Override
        public void toPrintActionPerformed(ActionEvent evt) {
            menuItemToPrintActionPerformed(evt);
        }

        @Override
        public void openMenu(Point location, PdfCut cut) {
            // The list selection is set first because the popup's menu items act on the selected
            // list row, not on the object passed in here.
            listViewCuts.setSelectedValue(cut, true);
            // setLocation on a JPopupMenu takes screen coordinates, so location is expected in
            // screen space; the invoker ties the menu to the page view.
            popupMenuCuts.setInvoker(panelPdf);
            popupMenuCuts.setLocation(location);
            popupMenuCuts.setVisible(true);
        }

        @Override
        public void openMenu(Point location, PdfImg img) {
            // Same selection-before-popup step as for cuts, so Edit, Delete and Graphics apply to
            // this image.
            listViewImgs.setSelectedValue(img, true);
            popupMenuImgs.setInvoker(panelPdf);
            popupMenuImgs.setLocation(location);
            popupMenuImgs.setVisible(true);
        }

    };

    /**
     * Without a selected template there is nowhere to load a file into, so no chooser is shown.
     */
    public void examinarPdf() {
        Log.d("Main.examinarPdf()");
        if (getTemplateSelected() == null) {
            return;
        }
        // The chooser opens at the template's stored rutaArchivo path.
        JFileChooser fileChooser = SwingUtil.chooser(getTemplateSelected().rutaArchivo);
        // The filter offers .pdf, .zip and .txt. Images reach setFile through dropping.
        FileFilter filter = new FileNameExtensionFilter("PDF, ZIP zpl, TEXT zpl", "pdf", "zip", "txt");
        fileChooser.setFileFilter(filter);
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setFileAsync(fileChooser.getSelectedFile());
        }
    }

    /**
     * A null file only resets the title; nothing is loaded. Otherwise setFile runs inside a
     * RunProgress task, so its exceptions, such as an unsupported extension, appear as an error
     * dialog.
     */
    public void setFileAsync(final File file) {
        Log.d("Main.setFileAsync(%s)", file);
        if (file == null) {
            setTitle("PDF Label CUT");
            return;
        }
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                setFile(file);
            }
        });
    }

    /**
     * Dispatches on the lower-cased extension, so "Label.PDF" gives "pdf". Text files are read as
     * ZPL and ZIPs are expected to contain it. Images are added to the page view only when a
     * template is selected, and any other extension throws.
     */
    public void setFile(File file) throws Exception {
        final String ext = FileManager.ext(file).toLowerCase();
        switch (ext) {
            case "pdf":
                setFilePdf(file);
                break;
            case "txt":
                setFileZpl(file);
                break;
            case "zip":
                setFileZip(file);
                break;
            case "bmp":
            case "jpg":
            case "jpeg":
            case "png":
                if (getTemplateSelected() != null) {
                    panelPdf.addPicture(file);
                }
                break;
            default:
                // Example: "notes.docx" gives ext "docx" and this exception, which RunProgress
                // shows to the user.
                throw new Exception("Extencion '" + ext + "' no valid.");
        }
    }

    public void setFileZip(File zip) throws Exception {
        // When no text file comes back from the archive, the ZIP is ignored without an error.
        File txt = ZipUtil.descomprimeYObtenTxt(zip);
        if (txt != null) {
            setFileZpl(txt);
        }
    }

    /**
     * Turns ZPL into a temporary PDF with the selected template's zpl api, then follows the normal
     * PDF path.
     */
    public void setFileZpl(File zpl) throws Exception {
        if (getTemplateSelected() == null) {
            return;
        }
        File pdf = File.createTempFile("zpl", ".pdf");
        // deleteOnExit removes the generated PDF when the JVM ends.
        pdf.deleteOnExit();
        ZplViewer api = getTemplateSelected().zpl.api();
        api.storeFile(zpl, pdf);
        // The panel's crear_cut_default flag is set before the PDF is loaded and rendered.
        panelPdf.crear_cut_default = true;
        setFilePdf(pdf);
    }

    /**
     * Order: the template reads the file, the print controls are enabled, then pages are built.
     * esCorte() is read at this moment, so the cut runs only when the cut tab is showing and
     * enabled.
     */
    public void setFilePdf(File pdf) throws Exception {
        leerPdf(pdf);
        enabledTopButtons(true);
        renderizar(esCorte());
    }

    /**
     * With no selected template the PDF is not read, and the later renderizar call also does
     * nothing.
     */
    private void leerPdf(File pdf) throws Exception {
        Log.d("Main.leerPdf(%s)", pdf);
        PdfTemplate mTemplate = getTemplateSelected();
        if (mTemplate != null) {
            mTemplate.leerPdf(pdf);
        }
    }

    /**
     * Every template in the list is closed, not just the selected one, because each may hold its
     * own open PDF.
     */
    private void cerrarPdfs() {
        Log.d("Main.cerrarPdfs()");
        for (int i = 0; i < listModelTemplates.getSize(); i++) {
            PdfTemplate template = (PdfTemplate) listModelTemplates.get(i);
            template.cerrarPdf();
        }
    }

    /**
     * Nothing happens until the selected template has a loaded document in pdfDocCache. Pages are
     * rebuilt on panelPdf first, so the cut below works on the current page set.
     */
    void renderizar(boolean ejecutarCorte) throws Exception {
        Log.d("Main.renderizar(ejecutarCorte : %s)", ejecutarCorte);
        PdfTemplate template = getTemplateSelected();
        if (template != null && template.pdfDocCache != null) {
            crearPaguinas(template);
            if (ejecutarCorte) {
                procesarCorte(template, panelPdf);
            }
        }
    }

    /**
     * Index 1 is the design tab as added in initComponents.
     */
    public void abrirDiseno() {
        Log.d("Main.abrirDiseno()");
        tabPanel.setSelectedIndex(1);
    }

    /**
     * True only for the cut tab (index 0) while the tab pane is enabled; renderizar uses this to
     * decide whether loading a file cuts at once.
     */
    public boolean esCorte() {
        return tabPanel.getSelectedIndex() == 0 && tabPanel.isEnabled();
    }

    /**
     * The window title becomes the cached PDF path, and the template draws its pages into
     * panelPdf.
     */
    private void crearPaguinas(final PdfTemplate templateModel) throws Exception {
        Log.d("Main.crearPaguinas()");
        setTitle(templateModel.pdfFileCache.getPath());
        templateModel.crearPaguinas(panelPdf);
    }

    /**
     * A template without a loaded document only resets the title; otherwise pages are built inside
     * a RunProgress task.
     */
    private void crearPaguinasAsync(final PdfTemplate templateModel) {
        Log.d("Main.crearPaguinasAsync()");
        if (templateModel.pdfDocCache == null) {
            setTitle("PDF Label CUT");
            return;
        }
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                crearPaguinas(templateModel);
            }
        });
    }

    /**
     * The same list read from storage is handed to the watch service and copied into the list
     * model, so both work on the same PdfTemplate objects.
     */
    public void cargarPlantillas() {
        Log.d("Main.cargarPlantillas()");
        List<PdfTemplate> templates = PdfTemplate.read();
        watchFiles.setTemplates(templates);
        listModelTemplates.clear();
        SwingUtil.fill(templates, listModelTemplates);
    }

    /**
     * Takes the current list model as a list, updates the watch service with it, then writes it. A
     * write failure is shown in a dialog instead of being thrown, so callers such as
     * layersListener continue.
     */
    public void guardarPlantillas() {
        Log.d("Main.guardarPlantillas()");
        List<PdfTemplate> templates = SwingUtil.asList(listModelTemplates);
        watchFiles.setTemplates(templates);
        try {
            PdfTemplate.write(templates);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Returns null when no row is selected; most callers check for that.
     */
    public PdfTemplate getTemplateSelected() {
        return (PdfTemplate) listViewTemplates.getSelectedValue();
    }

    /**
     * A non-null template enables the open controls, but the print controls only if it already has
     * a loaded document. The old pages are cleared before the nodes model is rebound, and new
     * pages are built in the background. A null template disables everything and binds a fresh
     * empty PdfTemplate, so the side lists show nothing.
     */
    public void setTemplateSelected(PdfTemplate template) {
        Log.d("Main.setTemplateSelected(%s)", template);
        if (template != null) {
            enabledOpenButton(true);
            enabledTopButtons(template.pdfDocCache != null);
            panelPdf.clearPages();
            nodes.setTemplate(template);
            crearPaguinasAsync(template);
        } else {
            enabledOpenButton(false);
            enabledTopButtons(false);
            panelPdf.clearPages();
            nodes.setTemplate(new PdfTemplate());
        }
    }

    /**
     * Example with 3 templates: i = 2 selects the third row, while i = 3 or i = -1 clears the
     * selection. Selecting fires the list listener, which rebinds the nodes model.
     */
    private void seleccionaPlantilla(int i) {
        Log.d("Main.seleccionaPlantilla(i : %s)", i);
        if (i < listModelTemplates.getSize() && i != -1) {
            listViewTemplates.setSelectedIndex(i);
        } else {
            listViewTemplates.setSelectedIndex(-1);
        }
    }

    /**
     * After the user confirms, the template is removed from the list and its PDF is closed. The
     * first row is selected, or none when the list is now empty, because index 0 fails the size
     * check. The remaining list is then saved and the empty-list state refreshed.
     */
    public void deleteTemplate(PdfTemplate template) {
        if (template == null) {
            return;
        }
        int opcion = JOptionPane.showConfirmDialog(this, Lang.get("desea_eliminar_a", template.nombre), Lang.get("confirmar"), JOptionPane.YES_NO_OPTION);
        if (opcion == JOptionPane.YES_OPTION) {
            listModelTemplates.removeElement(template);
            template.cerrarPdf();
            seleccionaPlantilla(0);
            guardarPlantillas();
            noHayPlantillas();
        }
    }

    /**
     * The dialog edits the given template; on OK the list is repainted to show changed names and
     * the list is saved. The page border is redrawn from the template's paguinaInicio to
     * paguinaFin range.
     */
    public void editTemplate(PdfTemplate template) {
        if (template == null) {
            return;
        }
        TemplateDialog form = new TemplateDialog(this, true);
        form.setTemplateModel(template);
        if (form.showDialog(getRootPane())) {
            template = form.getTemplateModel();
            this.listViewTemplates.updateUI();
            guardarPlantillas();
            panelPdf.paintBorde(template.paguinaInicio, template.paguinaFin);
        }
    }

    /**
     * The new template is selected before saving, which triggers the list listener and binds it.
     * The design tab is then opened so the user can place cuts.
     */
    public void newTemplate() {
        TemplateDialog form = new TemplateDialog(this, true);
        if (form.showDialog(getRootPane())) {
            PdfTemplate template = form.getTemplateModel();
            listModelTemplates.addElement(template);
            listViewTemplates.setSelectedValue(template, true);
            guardarPlantillas();
            abrirDiseno();
            enabledOpenButton(true);
        }
    }

    /**
     * Runs the tutorial dialog's own check, disables the open controls when the list is empty, and
     * switches to the design tab when the bound template has no cuts.
     */
    private void noHayPlantillas() {
        Log.d("Main.noHayPlantillas()");
        TutorialDialog.mostrarTutorial();
        if (listModelTemplates.getSize() == 0) {
            enabledOpenButton(false);
        }
        if (nodes.cuts.isEmpty()) {
            abrirDiseno();
        }
    }

    /**
     * Enables or disables the controls that need a selected template: edit/delete buttons, the cut
     * tab, the page view, File > Open and file dropping. The add button is not touched here.
     */
    public void enabledOpenButton(boolean b) {
        Log.d("Main.enabledOpenButton(b : %s)", b);
        btnDelPlantilla.setEnabled(b);
        btnEditPlantilla.setEnabled(b);
        SwingUtil.enable(panelCut, b);
        SwingUtil.enable(panelPdf, b);
        menuItemOpenFile.setEnabled(b);
        panelPdf.enabledOpenButton(b);
        dropTarget.setActive(b);
    }

    /**
     * Controls that need a loaded PDF: the print menu item and the page view's top buttons.
     */
    public void enabledTopButtons(boolean b) {
        menuItemToPrint.setEnabled(b);
        panelPdf.enabledTopButtons(b);
    }

    //Editar Enpaneles
    public void editNode(PDNodeView node) {
        if (node == null) {
            return;
        }
        NodeDialog dialog = new NodeDialog(this, true);
        dialog.setModel(node);
        if (dialog.showDialog(getRootPane())) {
            nodes.fireContentsChanged(node);
            guardarPlantillas();
            panelPdf.updateUI();
        }
    }

    /**
     * On OK, only a contents-changed event is fired on the images list; this method does not call
     * guardarPlantillas itself.
     */
    public void editImg(PdfImg img) {
        if (img == null) {
            return;
        }
        PdfImgDialog dialog = new PdfImgDialog(this, true);
        dialog.setModel(img);
        if (dialog.showDialog(getRootPane())) {
            nodes.images.fireContentsChanged(img);
        }
    }

    /**
     * Registered on the nodes model in the constructor. Each of the three list events saves the
     * whole template list, so many small edits each cause a full write.
     */
    ListDataListener layersListener = new ListDataListener() {
        @Override
        public void intervalAdded(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            guardarPlantillas();
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            guardarPlantillas();
        }
    };

    // Cortes
    void procesarCorte(PdfTemplate model, PDPanelView p) throws Exception {
        Log.d("Main.procesarCorte()");
        if (rbtnExportar.isSelected()) {
            if (exportarMiniaturas(model, p)) {
                Toast.makeToast(getRootPane(), Lang.get("imp_terminada"), 3000, Toast.Style.SUCCESS).show();
            } else {
                Toast.makeToast(getRootPane(), Lang.get("no_fue_impreso"), 3000, Toast.Style.ERROR).show();
            }
        } else if (rbtnImprimir.isSelected()) {
            if (imprimirMiniaturas(model, p)) {
                Toast.makeToast(getRootPane(), Lang.get("corte_terminado"), 3000, Toast.Style.SUCCESS).show();
            } else {
                Toast.makeToast(getRootPane(), Lang.get("no_fue_impreso"), 3000, Toast.Style.ERROR).show();
            }
        }
    }

    /**
     * The template is captured by the task, and panelPdf supplies the pages to cut.
     */
    private void procesarCorteAsync(final PdfTemplate template) {
        Log.d("Main.procesarCorteAsync()");
        Utils.execute(new RunProgress() {
            @Override
            public void runProccess() throws Exception {
                procesarCorte(template, panelPdf);
            }
        });
    }

    /**
     * Requires a template with at least one cut; otherwise the user is told there are no layers
     * and false is returned. The document is closed by try-with-resources even when cutting
     * throws, and the exception then reaches RunProgress.
     */
    boolean exportarMiniaturas(PdfTemplate m, PDPanelView p) throws Exception {
        Log.d("Main.exportarMiniaturas()");
        if (m != null && !m.cuts.isEmpty()) {
            try (PdfFileDoc doc = new PdfFileDoc(m)) {
                return doc.cutPagesAndSave(p.pages());
            }
        }
        SwingUtil.showMessage(this, Lang.get("no_hay_capas"));
        return false;
    }

    /**
     * Same rules as exportarMiniaturas, but the pages go to PdfPrintDoc for printing.
     */
    boolean imprimirMiniaturas(PdfTemplate m, PDPanelView p) throws Exception {
        Log.d("Main.imprimirMiniaturas()");
        if (m != null && !m.cuts.isEmpty()) {
            try (PdfPrintDoc doc = new PdfPrintDoc(m)) {
                return doc.cutPagesAndSave(p.pages());
            }
        }
        SwingUtil.showMessage(this, Lang.get("no_hay_capas"));
        return false;
    }

    //Utils 
    void mostrarProgrDialog() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        progressBar.setVisible(true);
    }

    /**
     * Restores the default cursor and hides the bar; called on both the success and the failure
     * path.
     */
    void ocultarProgrDialog() {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        progressBar.setVisible(false);
    }

    /**
     * Wraps background work: show progress, run runProccess, hide progress. On an Exception the
     * progress UI is hidden first, then the error is shown, so the bar is not left visible after a
     * failure.
     */
    abstract class RunProgress implements Runnable {

        @Override
        public void run() {
            try {
                mostrarProgrDialog();
                runProccess();
                ocultarProgrDialog();
            } catch (Exception e) {
                ocultarProgrDialog();
                SwingUtil.showError(MainFrame.this.getParent(), e);
            }
        }

        /**
         * Subclasses put the actual work here and may throw; run turns the exception into a
         * dialog.
         */
        public abstract void runProccess() throws Exception;

    }

    /**
     * Receives the current template list from cargarPlantillas and guardarPlantillas, so it sees
     * added, edited and deleted templates.
     */
    WatchFiles watchFiles = new WatchFiles();

    /**
     * Start is disabled before the service starts and stop is enabled after, so the pair never
     * offers both actions at once. The log is cleared for the new run.
     */
    private void start() {
        txtLog.setText("");
        btnStart.setEnabled(false);
        log("Start watch service\n");
        watchFiles.start(watchCallback);
        btnStop.setEnabled(true);
    }

    /**
     * Mirrors start: stop is disabled first, and start comes back only after the service has been
     * told to stop.
     */
    private void stop() {
        btnStop.setEnabled(false);
        log("Stop watch service\n");
        watchFiles.stop();
        btnStart.setEnabled(true);
    }

    /**
     * Only an explicit Yes stops the service; No, Cancel or closing the dialog leave it running.
     */
    private void stopAsk() {
        int op = JOptionPane.showConfirmDialog(this, Lang.get("desea_detener_servicios_corte"));
        if (op == JOptionPane.YES_OPTION) {
            stop();
        }
    }

    /**
     * Only Yes starts watching; formWindowOpened and the start button both come through here.
     */
    private void startAsk() {
        int op = JOptionPane.showConfirmDialog(this, Lang.get("desea_iniciar_servicios_corte"));
        if (op == JOptionPane.YES_OPTION) {
            start();
        }
    }

    /**
     * Callback given to the watch service in start. Failures are logged, shown, and followed by an
     * offer to stop. Log messages pass straight to the text area. A file event brings this window
     * forward and cuts using the template and view supplied by the service, not panelPdf.
     */
    final WatchFiles.Callback watchCallback = new WatchFiles.Callback() {
        @Override
        public void onWatchFaild(Exception e) {
            log("Error " + e.getMessage() + "\n");
            JOptionPane.showMessageDialog(rootPane, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            stopAsk();
        }

        @Override
        public void onWatchLog(String message) throws Exception {
            log(message);
        }

        @Override
        public void onWatchFile(PdfTemplate template, PDPanelView view) throws Exception {
            SwingUtil.frameFocus(MainFrame.this);
            procesarCorte(template, view);
        }

    };

    /**
     * Moving the caret to the end after appending makes the text area scroll to the newest line.
     */
    public void log(String string) {
        String text = logFormat(string);
        this.txtLog.append(text);
        this.txtLog.setCaretPosition(this.txtLog.getText().length());
    }

    /**
     * A blank message is returned unchanged, with no timestamp or newline. Any other message
     * becomes "<date time> -> message" plus a newline, so "Start watch service\n" ends with two
     * line breaks.
     */
    String logFormat(String string) {
        if (Strings.isBlank(string)) {
            return string;
        }
        return Dates.dateTimeFormat(new Date()) + " -> " + string + "\n";
    }

    /**
     * Builds every component, its text from the resource bundle, its listeners and its layout. The
     * constructor runs this before wiring models, so the fields declared above are non-null
     * afterwards.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        popupMenuCuts = new javax.swing.JPopupMenu();
        menuItemEditCut = new javax.swing.JMenuItem();
        menuItemDeleteCut = new javax.swing.JMenuItem();
        menuItemDuplicateCutDown = new javax.swing.JMenuItem();
        popupMenuImgs = new javax.swing.JPopupMenu();
        menuItemEditImg = new javax.swing.JMenuItem();
        menuItemDeleteImg = new javax.swing.JMenuItem();
        menuItemGraphicsImg = new javax.swing.JMenuItem();
        rootPanel = new javax.swing.JPanel();
        container = new javax.swing.JSplitPane();
        panelIzquierdo = new javax.swing.JPanel();
        lblExtractor = new javax.swing.JLabel();
        lblNomDiseno = new javax.swing.JLabel();
        btnDelPlantilla = new javax.swing.JButton();
        btnAddPlantilla = new javax.swing.JButton();
        btnEditPlantilla = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();
        jScrollPane1 = new javax.swing.JScrollPane();

        listViewTemplates = new javax.swing.JList();
        tabPaneUtils = new javax.swing.JTabbedPane();
        panelWatch = new javax.swing.JPanel();
        btnStop = new javax.swing.JButton();
        btnStart = new javax.swing.JButton();
        scrollPaneLog = new javax.swing.JScrollPane();
        txtLog = new javax.swing.JTextArea();
        panelCuts = new javax.swing.JScrollPane();
        listViewCuts = new javax.swing.JList();
        panelImgs = new javax.swing.JScrollPane();
        listViewImgs = new javax.swing.JList();
        tabPanel = new javax.swing.JTabbedPane();
        panelCut = new javax.swing.JPanel();
        lblAdmArchivos = new javax.swing.JLabel();
        lblArrastreArchivo = new javax.swing.JLabel();
        rbtnExportar = new javax.swing.JRadioButton();
        rbtnImprimir = new javax.swing.JRadioButton();
        lblAccion = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        panelDiseno = new javax.swing.JPanel();
        jMenuBar1 = new javax.swing.JMenuBar();
        menuFile = new javax.swing.JMenu();
        menuItemOpenFile = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        menuItemSettingsExport = new javax.swing.JMenuItem();
        menuSettingsImport = new javax.swing.JMenu();
        menuItemSettingsImport = new javax.swing.JMenuItem();
        menuItemSettingsImportWeb = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        menuZplViewer = new javax.swing.JMenuItem();
        menuItemExit = new javax.swing.JMenuItem();
        menuImprimir = new javax.swing.JMenu();
        menuItemToPrint = new javax.swing.JMenuItem();
        menuHelp = new javax.swing.JMenu();
        menuItemTutorial = new javax.swing.JMenuItem();
        menuItemAbout = new javax.swing.JMenuItem();
        menuBuyConsumable = new javax.swing.JMenu();

        menuItemEditCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        // All visible texts come from the zaldetra/lang/string bundle keyed by component name.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zaldetra/lang/string"); // NOI18N
        menuItemEditCut.setText(bundle.getString("MainFrame.menuItemEditCut.text")); // NOI18N
        menuItemEditCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemEditCut);

        menuItemDeleteCut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteCut.setText(bundle.getString("MainFrame.menuItemDeleteCut.text")); // NOI18N
        menuItemDeleteCut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteCutActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDeleteCut);

        menuItemDuplicateCutDown.setText(bundle.getString("MainFrame.menuItemDuplicateCutDown.text")); // NOI18N
        menuItemDuplicateCutDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDuplicateCutDownActionPerformed(evt);
            }
        });
        popupMenuCuts.add(menuItemDuplicateCutDown);

        menuItemEditImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        menuItemEditImg.setText(bundle.getString("MainFrame.menuItemEditImg.text")); // NOI18N
        menuItemEditImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemEditImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemEditImg);

        menuItemDeleteImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        menuItemDeleteImg.setText(bundle.getString("MainFrame.menuItemDeleteImg.text")); // NOI18N
        menuItemDeleteImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemDeleteImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemDeleteImg);

        menuItemGraphicsImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/icon_settings_16.png"))); // NOI18N
        menuItemGraphicsImg.setText(bundle.getString("MainFrame.menuItemGraphicsImg.text")); // NOI18N
        menuItemGraphicsImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemGraphicsImgActionPerformed(evt);
            }
        });
        popupMenuImgs.add(menuItemGraphicsImg);

        // Closing the window ends the application; the windowClosing listener added below runs
        // first and saves preferences.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        setIconImage(getIconImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }

            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // A CardLayout with a single card holds rootPanel.
        getContentPane().setLayout(new java.awt.CardLayout());

        rootPanel.setLayout(new java.awt.BorderLayout());

        // The split starts with the left panel 310 pixels wide and can be collapsed with the
        // one-touch arrows.
        container.setDividerLocation(310);
        container.setOneTouchExpandable(true);

        lblExtractor.setFont(new java.awt.Font("Arial", 1, 14)); // NOI18N
        lblExtractor.setText(bundle.getString("MainFrame.lblExtractor.text")); // NOI18N

        lblNomDiseno.setText(bundle.getString("MainFrame.lblNomDiseno.text")); // NOI18N

        btnDelPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/del_16.png"))); // NOI18N
        // Delete and edit start disabled and are enabled by enabledOpenButton once a template is
        // selected.
        btnDelPlantilla.setEnabled(false);
        btnDelPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDelPlantillaActionPerformed(evt);
            }
        });

        btnAddPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/add_16.png"))); // NOI18N
        btnAddPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddPlantillaActionPerformed(evt);
            }
        });

        btnEditPlantilla.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/edit_16.png"))); // NOI18N
        btnEditPlantilla.setEnabled(false);
        btnEditPlantilla.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnEditPlantillaActionPerformed(evt);
            }
        });

        // Indeterminate because background tasks report no progress amount; the bar only signals
        // that work is running.
        progressBar.setIndeterminate(true);

        listViewTemplates.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                listViewTemplatesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listViewTemplates);

        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/stop_24.png"))); // NOI18N
        btnStop.setToolTipText(bundle.getString("MainFrame.btnStop.toolTipText")); // NOI18N
        // Stop starts disabled because the watch service is not running until start() is called.
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/play_24.png"))); // NOI18N
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        txtLog.setColumns(20);
        txtLog.setRows(5);
        txtLog.setText(bundle.getString("MainFrame.txtLog.text")); // NOI18N
        scrollPaneLog.setViewportView(txtLog);

        javax.swing.GroupLayout panelWatchLayout = new javax.swing.GroupLayout(panelWatch);
        panelWatch.setLayout(panelWatchLayout);
        panelWatchLayout.setHorizontalGroup(
            panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelWatchLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
                    .addGroup(panelWatchLayout.createSequentialGroup()
                        .addComponent(btnStop)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnStart)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(0, 0, 0))
        );
        panelWatchLayout.setVerticalGroup(
            panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelWatchLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(scrollPaneLog, javax.swing.GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(panelWatchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnStart)
                    .addComponent(btnStop))
                .addGap(0, 0, 0))
        );

        // The watch panel is the first side tab; tabPanelStateChanged picks between it and the
        // cuts tab.
        tabPaneUtils.addTab(bundle.getString("MainFrame.panelWatch.TabConstraints.tabTitle"), panelWatch); // NOI18N

        listViewCuts.setBackground(new java.awt.Color(238, 238, 238));
        // setComponentPopupMenu shows the popup on the platform trigger, while mousePressed has
        // already moved the selection to the clicked row.
        listViewCuts.setComponentPopupMenu(popupMenuCuts);
        listViewCuts.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewCutsMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewCutsMousePressed(evt);
            }
        });
        panelCuts.setViewportView(listViewCuts);

        tabPaneUtils.addTab(bundle.getString("MainFrame.panelCuts.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16.png")), panelCuts); // NOI18N

        listViewImgs.setBackground(new java.awt.Color(238, 238, 238));
        // Same popup and selection arrangement as the cuts list, for images.
        listViewImgs.setComponentPopupMenu(popupMenuImgs);
        listViewImgs.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                listViewImgsMouseClicked(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewImgsMousePressed(evt);
            }
        });
        panelImgs.setViewportView(listViewImgs);

        tabPaneUtils.addTab(bundle.getString("MainFrame.panelImgs.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/image_16.png")), panelImgs); // NOI18N

        javax.swing.GroupLayout panelIzquierdoLayout = new javax.swing.GroupLayout(panelIzquierdo);
        panelIzquierdo.setLayout(panelIzquierdoLayout);
        panelIzquierdoLayout.setHorizontalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                                .addComponent(lblNomDiseno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnEditPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(btnDelPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(btnAddPlantilla, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(lblExtractor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(panelIzquierdoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(tabPaneUtils, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .addGap(8, 8, 8))
        );
        panelIzquierdoLayout.setVerticalGroup(
            panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelIzquierdoLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(lblExtractor)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(panelIzquierdoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnEditPlantilla)
                    .addComponent(btnDelPlantilla)
                    .addComponent(btnAddPlantilla)
                    .addComponent(lblNomDiseno))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabPaneUtils)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12))
        );

        container.setLeftComponent(panelIzquierdo);

        tabPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabPanelStateChanged(evt);
            }
        });

        panelCut.setBackground(java.awt.Color.white);

        lblAdmArchivos.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        lblAdmArchivos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblAdmArchivos.setText(bundle.getString("MainFrame.lblAdmArchivos.text")); // NOI18N

        lblArrastreArchivo.setFont(new java.awt.Font("Segoe UI", 0, 12)); // NOI18N
        lblArrastreArchivo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/main_arrastre.png"))); // NOI18N
        lblArrastreArchivo.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblArrastreArchivo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblArrastreArchivo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblArrastreArchivo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lblArrastreArchivoMouseClicked(evt);
            }
        });

        buttonGroup1.add(rbtnExportar);
        rbtnExportar.setText(bundle.getString("MainFrame.rbtnExportar.text")); // NOI18N

        buttonGroup1.add(rbtnImprimir);
        // Printing is the default action until windowOpened applies the saved preference.
        rbtnImprimir.setSelected(true);
        rbtnImprimir.setText(bundle.getString("MainFrame.rbtnImprimir.text")); // NOI18N

        lblAccion.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        lblAccion.setText(bundle.getString("MainFrame.lblAccion.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-32.png"))); // NOI18N
        jLabel1.setText(bundle.getString("MainFrame.jLabel1.text")); // NOI18N

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_32.png"))); // NOI18N

        javax.swing.GroupLayout panelCutLayout = new javax.swing.GroupLayout(panelCut);
        panelCut.setLayout(panelCutLayout);
        panelCutLayout.setHorizontalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblAdmArchivos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(panelCutLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel2)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnImprimir))
                                    .addGroup(panelCutLayout.createSequentialGroup()
                                        .addComponent(jLabel1)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(rbtnExportar))
                                    .addComponent(lblAccion))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(panelCutLayout.createSequentialGroup()
                        .addGap(76, 76, 76)
                        .addComponent(lblArrastreArchivo, javax.swing.GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelCutLayout.setVerticalGroup(
            panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelCutLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblAdmArchivos)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblAccion)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnExportar)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelCutLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(rbtnImprimir)
                    .addComponent(jLabel2))
                .addGap(24, 24, 24)
                .addComponent(lblArrastreArchivo)
                .addContainerGap(265, Short.MAX_VALUE))
        );

        // Added first, so the cut tab is index 0, the value esCorte and tabPanelStateChanged test
        // for.
        tabPanel.addTab(bundle.getString("MainFrame.panelCut.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/cut_16_2.png")), panelCut); // NOI18N

        panelDiseno.setLayout(new java.awt.BorderLayout());
        // Added second, so the design tab is index 1, the value abrirDiseno selects.
        tabPanel.addTab(bundle.getString("MainFrame.panelDiseno.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/eye_16.png")), panelDiseno); // NOI18N

        container.setRightComponent(tabPanel);

        rootPanel.add(container, java.awt.BorderLayout.CENTER);

        getContentPane().add(rootPanel, "card2");

        jMenuBar1.setBackground(java.awt.Color.black);
        jMenuBar1.setForeground(java.awt.Color.white);
        jMenuBar1.setMargin(new java.awt.Insets(4, 4, 4, 4));

        menuFile.setText(bundle.getString("MainFrame.menuFile.text")); // NOI18N

        // Ctrl+O opens a file; the drop label and the panel's open button trigger the same item.
        menuItemOpenFile.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemOpenFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/open_file-24.png"))); // NOI18N
        menuItemOpenFile.setText(bundle.getString("MainFrame.menuItemOpenFile.text")); // NOI18N
        menuItemOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemOpenFileActionPerformed(evt);
            }
        });
        menuFile.add(menuItemOpenFile);
        menuFile.add(jSeparator1);

        menuItemSettingsExport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsExport.setText(bundle.getString("MainFrame.menuItemSettingsExport.text")); // NOI18N
        menuItemSettingsExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsExportActionPerformed(evt);
            }
        });
        menuFile.add(menuItemSettingsExport);

        menuSettingsImport.setText(bundle.getString("MainFrame.menuSettingsImport.text")); // NOI18N

        menuItemSettingsImport.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemSettingsImport.setText(bundle.getString("MainFrame.menuItemSettingsImport.text")); // NOI18N
        menuItemSettingsImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImport);

        menuItemSettingsImportWeb.setText(bundle.getString("MainFrame.menuItemSettingsImportWeb.text")); // NOI18N
        menuItemSettingsImportWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemSettingsImportWebActionPerformed(evt);
            }
        });
        menuSettingsImport.add(menuItemSettingsImportWeb);

        menuFile.add(menuSettingsImport);
        menuFile.add(jSeparator2);

        menuZplViewer.setText(bundle.getString("MainFrame.menuZplViewer.text")); // NOI18N
        menuZplViewer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuZplViewerActionPerformed(evt);
            }
        });
        menuFile.add(menuZplViewer);

        menuItemExit.setText(bundle.getString("MainFrame.menuItemExit.text")); // NOI18N
        menuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });
        menuFile.add(menuItemExit);

        jMenuBar1.add(menuFile);

        menuImprimir.setText(bundle.getString("MainFrame.menuImprimir.text")); // NOI18N

        // Ctrl+P cuts the selected template; the item is enabled only while a PDF is loaded.
        menuItemToPrint.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        menuItemToPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_24.png"))); // NOI18N
        menuItemToPrint.setText(bundle.getString("MainFrame.menuItemToPrint.text")); // NOI18N
        menuItemToPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemToPrintActionPerformed(evt);
            }
        });
        menuImprimir.add(menuItemToPrint);

        jMenuBar1.add(menuImprimir);

        menuHelp.setText(bundle.getString("MainFrame.menuHelp.text")); // NOI18N

        menuItemTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/world_24.png"))); // NOI18N
        menuItemTutorial.setText(bundle.getString("MainFrame.menuItemTutorial.text")); // NOI18N
        menuItemTutorial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemTutorialActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemTutorial);

        // F1 opens the About dialog.
        menuItemAbout.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        menuItemAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/about_24.png"))); // NOI18N
        menuItemAbout.setText(bundle.getString("MainFrame.menuItemAbout.text")); // NOI18N
        menuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemAboutActionPerformed(evt);
            }
        });
        menuHelp.add(menuItemAbout);

        jMenuBar1.add(menuHelp);

        menuBuyConsumable.setBackground(new java.awt.Color(70, 179, 156));
        menuBuyConsumable.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/buy_consumable2_24.png"))); // NOI18N
        menuBuyConsumable.setText(bundle.getString("MainFrame.menuBuyConsumable.text")); // NOI18N
        menuBuyConsumable.setOpaque(true);
        // A JMenu reacts to a press by showing its popup rather than firing an action, so the
        // store dialog is opened from a mouse listener.
        menuBuyConsumable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                menuBuyConsumableMousePressed(evt);
            }
        });
        jMenuBar1.add(menuBuyConsumable);

        setJMenuBar(jMenuBar1);

        // Initial window size, after which the window is centered on screen.
        setSize(new java.awt.Dimension(998, 762));
        setLocationRelativeTo(null);
    }
}
