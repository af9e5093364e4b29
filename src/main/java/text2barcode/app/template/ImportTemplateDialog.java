/*
 * Dialog that reads services (.ttb) and crop templates (extension ExportPlantillaDialog.EXT) from
 * one or more chosen files, lists them as checkable items and saves the checked ones. browse and
 * setSelectedFile both call load, which reads every file with JsonMapper, pairs the two lists
 * through ImportDirectoryItem.join and refills the list with every item checked. importChecked
 * saves the checked items and closes the dialog. showDialog then returns whether at least one item
 * was saved.
 */
package text2barcode.app.template;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import zaldetra.model.PdfTemplate;
import zaldetra.view.ExportPlantillaDialog;

import text2barcode.app.commons.CheckableListModel;
import text2barcode.db.JsonMapper;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Imports services from a .ttb file (and their crop templates from .plc files chosen with it).
 */
public class ImportTemplateDialog extends JDialog {

    /**
     * Set to true once any item is saved; showDialog returns it after setVisible returns, which
     * waits for the dialog to close only when it is modal.
     */
    private boolean resultOk;
    private final CheckableListModel<ImportTemplateItem> listModel = new CheckableListModel<>();
    private final JTextField txtFile = new JTextField();
    private final JCheckBox checkAll = new JCheckBox(Lang.get("ImportTemplateDialog.checkAll.text"));

    public ImportTemplateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("ImportTemplateDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 14, fill", "[grow][]", "[][grow][]"));
        JList<ImportTemplateItem> listView = new JList<>();
        listModel.configureList(listView);
        txtFile.setEditable(false);
        JButton btnBrowse = new JButton(Lang.get("ImportTemplateDialog.btnBrowse.text"));
        JButton btnImport = new JButton(Lang.get("ImportTemplateDialog.btnImport.text"));
        JButton btnCancel = new JButton(Lang.get("cancel"));
        add(txtFile, "growx");
        add(btnBrowse, "wrap");
        add(new JScrollPane(listView), "span, grow, w 600, h 400, wrap");
        add(checkAll);
        add(btnImport, "split 2");
        add(btnCancel);
        btnBrowse.addActionListener(e -> browse());
        checkAll.addActionListener(e -> listModel.checkAll(checkAll.isSelected()));
        btnImport.addActionListener(e -> importChecked());
        btnCancel.addActionListener(e -> dispose());
        pack();
    }

    private void browse() {
        JFileChooser chooser = FileManager.newChooser(null);
        chooser.setMultiSelectionEnabled(true);
        // Both extensions are accepted by one chooser, and multi-selection lets a service file and
        // its crop file be chosen together.
        chooser.setFileFilter(new FileNameExtensionFilter("Text2 Barcode .TTB, PDF Label CUT .PLC", "ttb", ExportPlantillaDialog.EXT));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            load(chooser.getSelectedFiles());
        }
    }

    /**
     * Loads a single file chosen elsewhere, the same way browse loads its selection.
     */
    public void setSelectedFile(File file) {
        load(file);
    }

    @SuppressWarnings("unchecked")
    private void load(File... files) {
        List<T2bTemplate> t2bTemplates = new ArrayList<>();
        List<PdfTemplate> pdfTemplates = new ArrayList<>();
        // The list is cleared before reading, so if any file fails to read, the list stays empty
        // and the file field is not updated.
        listModel.clear();
        try {
            for (File file : files) {
                // Any file not recognised as a crop template, including an unknown extension for
                // which getClassForExtension returns null, is read as a list of T2bTemplate.
                Class<?> classOf = ImportTemplateItem.getClassForExtension(file);
                if (ImportTemplateItem.isPdfTemplate(classOf)) {
                    // The cast is unchecked because readList is given a Class<?>.
                    pdfTemplates.addAll((List<PdfTemplate>) JsonMapper.getInstance().readList(file, classOf));
                } else {
                    t2bTemplates.addAll(JsonMapper.getInstance().readList(file, T2bTemplate.class));
                }
            }
            for (ImportTemplateItem it : ImportDirectoryItem.join(t2bTemplates, pdfTemplates)) {
                listModel.addElement(it);
            }
            // Every item starts checked, and the check-all box is set to match.
            listModel.checkAll(true);
            checkAll.setSelected(true);
            // One file shows its path; several files show a bracketed list such as "[a.ttb,
            // b.plc]".
            txtFile.setText(files.length == 1 ? files[0].toString() : Arrays.toString(files));
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    private void importChecked() {
        try {
            // Items are saved one at a time; if a save throws, earlier saves stay, the error is
            // shown, the dialog stays open and resultOk keeps any earlier true.
            for (ImportTemplateItem it : listModel.getCheckedItems()) {
                it.save();
                resultOk = true;
            }
            // With nothing checked the dialog still closes, and resultOk stays false.
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Call after a file is loaded; returns true if anything was saved.
     */
    public boolean showDialog(Component component) {
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }
}
