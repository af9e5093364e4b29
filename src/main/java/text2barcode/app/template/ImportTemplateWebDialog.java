/*
 * Dialog that downloads a zip of templates when it is first opened, unpacks it into a new
 * timestamped folder under the user temp directory, and lists each folder that holds a .ttb or
 * crop-template file. Selecting a folder loads its items into that folder's own checklist and
 * shows them in the right-hand list, so checks are kept per folder. importChecked saves the
 * checked items of all folders, collects the saved services for getImportedTemplates and closes
 * the dialog.
 */
package text2barcode.app.template;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import zaldetra.utils.ZipUtil;

import text2barcode.api.TemplatesApi;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Downloads the vendor's template pack and imports the services checked in its folders.
 */
public class ImportTemplateWebDialog extends JDialog {

    private boolean resultOk;
    /**
     * Filled only by importChecked; only items that carry a service are added, while crop-only
     * items are saved but not collected.
     */
    private final List<T2bTemplate> importedTemplates = new ArrayList<>();
    private final DefaultListModel<ImportDirectoryItem> folderModel = new DefaultListModel<>();
    private final JList<ImportDirectoryItem> folderList = new JList<>(folderModel);
    private final JList<ImportTemplateItem> templateList = new JList<>();
    private final JLabel lblStatus = new JLabel(Lang.get("ImportTemplateWebDialog.downloading"));
    private final JCheckBox checkAll = new JCheckBox(Lang.get("ImportTemplateDialog.checkAll.text"));

    public ImportTemplateWebDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("ImportTemplateWebDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 14, fill", "[220!][grow]", "[grow][][]"));
        JButton btnImport = new JButton(Lang.get("ImportTemplateDialog.btnImport.text"));
        JButton btnCancel = new JButton(Lang.get("cancel"));
        add(new JScrollPane(folderList), "grow");
        add(new JScrollPane(templateList), "grow, w 500, h 400, wrap");
        add(lblStatus, "span, wrap");
        add(checkAll, "skip, split 3, growx");
        add(btnImport);
        add(btnCancel);
        folderList.addListSelectionListener(e -> {
            // Ignores intermediate events while the selection is still changing.
            if (!e.getValueIsAdjusting()) showFolder(folderList.getSelectedValue());
        });
        checkAll.addActionListener(e -> {
            // Affects only the checklist of the folder currently selected.
            if (folderList.getSelectedValue() != null) folderList.getSelectedValue().templateCheckListModel.checkAll(checkAll.isSelected());
        });
        btnImport.addActionListener(e -> importChecked());
        btnCancel.addActionListener(e -> dispose());
        // The download starts when the window opens, so the dialog is already on screen showing
        // the downloading status.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                download();
            }
        });
        pack();
    }

    private void download() {
        TemplatesApi.get().downloadZip().execute(zip -> {
            // The timestamp gives each download its own folder, so earlier unpacked files are not
            // overwritten.
            File dir = new File(FileManager.userTmpDir, "templates-" + System.currentTimeMillis());
            // A TreeSet keeps one entry per folder when several files share it, and sorts the
            // folders by path.
            TreeSet<File> folders = new TreeSet<>();
            for (File file : ZipUtil.unzip(zip, dir)) {
                // Only regular files with a known extension count; directories and other files are
                // skipped.
                if (file.isFile() && ImportTemplateItem.getClassForExtension(file) != null) folders.add(file.getParentFile());
            }
            for (File folder : folders) folderModel.addElement(new ImportDirectoryItem(folder));
            lblStatus.setText(" ");
            // Selecting the first folder fires the selection listener, which shows its templates.
            if (!folderModel.isEmpty()) folderList.setSelectedIndex(0);
        }, error -> {
            lblStatus.setText(String.valueOf(error.getMessage()));
            SwingUtil.showError(this, error);
        });
    }

    private void showFolder(ImportDirectoryItem item) {
        if (item == null) return;
        try {
            // An empty checklist is treated as not yet loaded, so a folder whose load found
            // nothing is read again on each visit.
            if (item.templateCheckListModel.isEmpty()) item.updateTemplateList();
            // The check-all box is reset for each folder, while the folder's own checks are kept.
            checkAll.setSelected(false);
            item.configureList(templateList);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    private void importChecked() {
        try {
            // Walks all folders, not only the selected one, so checks made in other folders are
            // imported too.
            for (int i = 0; i < folderModel.size(); i++) {
                for (ImportTemplateItem it : folderModel.get(i).templateCheckListModel.getCheckedItems()) {
                    // A failing save stops the loop; earlier saves stay, the error is shown and
                    // the dialog remains open.
                    it.save();
                    if (it.t2bTemplate != null) importedTemplates.add(it.t2bTemplate);
                    resultOk = true;
                }
            }
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Returns the dialog's own list rather than a copy.
     */
    public List<T2bTemplate> getImportedTemplates() {
        return importedTemplates;
    }

    /**
     * Returns true if any item was saved.
     */
    public boolean showDialog(Component component) {
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }
}
