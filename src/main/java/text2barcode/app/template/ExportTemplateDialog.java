/*
 * Lets the user pick stored templates and write them to a single JSON file. When the dialog first
 * opens, it loads every template from T2bTemplate.dao into a checkable list, and the check-all box
 * checks or unchecks them all. Export serializes the checked templates with JsonMapper, writes the
 * text as UTF-8 to a file chosen in a save dialog filtered to .ttb, then closes. showDialog
 * reports whether a file was written.
 */
package text2barcode.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;

import text2barcode.app.commons.CheckableListModel;
import text2barcode.db.JsonMapper;
import text2barcode.utils.FileManager;
import text2barcode.utils.SwingUtil;

@SuppressWarnings("serial")
public class ExportTemplateDialog extends JDialog {
    /**
     * True only after a successful write; showDialog resets it before each display.
     */
    private boolean resultOk;
    /**
     * Declared as a raw type, so getCheckedItems hands back an unchecked list that
     * btnExportActionPerformed treats as templates.
     */
    CheckableListModel listModel = new CheckableListModel<>();
    /**
     * There is one chooser per dialog, so a second export from the same dialog reopens in the
     * directory the chooser was last in.
     */
    JFileChooser chooser = FileManager.newChooser(null);

    public ExportTemplateDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // configureList runs after initComponents because listView does not exist before that.
        listModel.configureList(listView);
        // The filter limits the files the save dialog lists to those ending in .ttb.
        chooser.setFileFilter(new FileNameExtensionFilter("Template Text2 Barcode .TTB", "ttb"));
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        listView = new JList<>();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        checkAll = new JCheckBox();
        jPanel4 = new JPanel();
        btnExport = new JButton();
        btnCancel = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string");
        setTitle(bundle.getString("ExportTemplateDialog.title")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Highlighting in the list is limited to one contiguous range.
        listView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jScrollPane1.setViewportView(listView);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 727, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jPanel2.setBackground(Color.white);
        jPanel2.setLayout(new BorderLayout());

        jPanel3.setOpaque(false);
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        checkAll.setText(bundle.getString("ExportTemplateDialog.checkAll.text")); // NOI18N
        checkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkAllActionPerformed(evt);
            }
        });
        jPanel3.add(checkAll);

        jPanel2.add(jPanel3, BorderLayout.CENTER);

        jPanel4.setOpaque(false);

        btnExport.setText(bundle.getString("exportart")); // NOI18N
        btnExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnExportActionPerformed(evt);
            }
        });
        jPanel4.add(btnExport);

        btnCancel.setText(bundle.getString("cancel")); // NOI18N
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel4.add(btnCancel);

        jPanel2.add(jPanel4, BorderLayout.LINE_END);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(0, 0, 0)
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    /**
     * Nothing happens when no template is checked or the save dialog is cancelled. A serialization
     * or write failure shows the error and keeps the dialog open so the user can try again. On
     * success the dialog is disposed, which also ends a modal showDialog.
     */
    private void btnExportActionPerformed(ActionEvent evt) {
        List<T2bTemplate> checkedItems = listModel.getCheckedItems();
        if (!checkedItems.isEmpty() && chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = FileManager.getSelectedFileWithExtension(chooser);
            try {
                String jsonTemplates = JsonMapper.getInstance().stringify(checkedItems);
                Files.write(selectedFile, jsonTemplates, false, "UTF-8");
                resultOk = true;
                dispose();
            } catch (Exception ex) {
                SwingUtil.showError(this, ex);
            }
        }
    }

    /**
     * Disposing without setting resultOk makes showDialog return false.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Checks every item when the box is selected and unchecks every item when it is cleared.
     */
    private void checkAllActionPerformed(ActionEvent evt) {
        listModel.checkAll(checkAll.isSelected());
    }

    /**
     * windowOpened fires only on first display, so the list is filled once per dialog. If loading
     * throws, the error is shown and the list keeps only what was added before the failure.
     */
    private void formWindowOpened(WindowEvent evt) {
        try {
            List<T2bTemplate> plantillas = T2bTemplate.dao.all();
            for (T2bTemplate it : plantillas) {
                listModel.addElement(it);
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * For a modal dialog, setVisible(true) blocks until Export, Cancel or the window button
     * disposes the dialog, so the returned flag tells whether the file was written.
     */
    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    // Variables declaration - do not modify
    private JButton btnCancel;
    private JButton btnExport;
    private JCheckBox checkAll;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JList<String> listView;
    // End of variables declaration
}
