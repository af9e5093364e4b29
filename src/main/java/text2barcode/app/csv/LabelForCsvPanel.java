/*
 * Tab for editing CSV label formats, with the saved formats listed on the left and a name field
 * and monospaced code area on the right. current is the format being edited. show loads it into
 * the fields; save validates the name, writes the fields back into current and stores it; delete
 * removes it. updateComponent reloads the list from the DAO and reselects current by uuid. Picking
 * a row shows that format, and New shows a fresh unsaved one.
 */
package text2barcode.app.csv;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.TabPanel;
import text2barcode.app.commons.ErrorProvider;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.app.commons.RoundedBorder;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * "Label for CSV" tab: the label formats (name + ZPL with %column% fields) that CSV services print.
 */
public class LabelForCsvPanel extends JPanel implements TabPanel {

    /**
     * Shows and clears validation messages on the name field.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();
    private final DefaultListModel<T2bLabelCsv> listModel = new DefaultListModel<>();
    private final JList<T2bLabelCsv> listView = new JList<>(listModel);
    private final JTextField txtName = new JTextField();
    private final JTextArea txtCode = new JTextArea();
    private final JButton btnDelete = new JButton(Lang.get("LabelForCsvPanel.btnDelete.text"), new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_delete_dark.png")));
    /**
     * Starts as a fresh format, so a save before any row is picked creates a new record.
     */
    private T2bLabelCsv current = new T2bLabelCsv();

    public LabelForCsvPanel() {
        // Two columns: the list fixed at 260 px and the editor growing. The third row holds the
        // code area and takes the spare height.
        super(new MigLayout("insets 20, fill", "[260!][grow]", "[][][grow][]"));
        setBackground(Color.WHITE);
        JLabel lblTitle = new JLabel(Lang.get("LabelForCsvPanel.lblTitle.text"));
        lblTitle.setFont(new Font("Helvetica Neue", Font.BOLD, 18));
        JButton btnNew = new JButton(Lang.get("LabelForCsvPanel.btnNew.text"), new ImageIcon(getClass().getResource("/text2barcode/img/plus_24_light.png")));
        btnNew.setBackground(new Color(0, 150, 136));
        btnNew.setForeground(Color.WHITE);
        JButton btnSave = new JButton(Lang.get("LabelForCsvPanel.btnSave.text"), new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png")));
        txtName.setUI(new HintTextFieldUI(Lang.get("LabelForCsvPanel.txtName.hint")));
        txtCode.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        JScrollPane listScroll = new JScrollPane(listView);
        listScroll.setBorder(new RoundedBorder(14));
        add(lblTitle);
        add(btnNew, "right, wrap");
        // Placed in the second row and spanning three rows, so the list runs beside the name row,
        // the code area and the help label.
        add(listScroll, "spany 3, grow");
        add(txtName, "split 3, growx");
        add(btnSave);
        add(btnDelete, "wrap");
        add(new JScrollPane(txtCode), "grow, wrap");
        add(new JLabel(Lang.get("LabelForCsvPanel.lblHelp.text")), "skip");
        listView.addListSelectionListener(e -> {
            // Intermediate adjusting events are skipped. A null selection, for example while the
            // list is cleared, leaves the fields unchanged.
            if (!e.getValueIsAdjusting() && listView.getSelectedValue() != null) show(listView.getSelectedValue());
        });
        btnNew.addActionListener(e -> {
            // Clears the selection first so no row stays highlighted while the fields show an
            // unsaved format.
            listView.clearSelection();
            show(new T2bLabelCsv());
            txtName.requestFocusInWindow();
        });
        btnSave.addActionListener(e -> save());
        btnDelete.addActionListener(e -> delete());
        show(current);
    }

    private void show(T2bLabelCsv format) {
        errorProvider.clear();
        current = format;
        txtName.setText(format.name);
        txtCode.setText(format.code);
        txtCode.setCaretPosition(0);
        // Delete is enabled only when the list model contains this format by its equals, so not
        // for one created by New.
        btnDelete.setEnabled(listModel.contains(format));
    }

    private void save() {
        errorProvider.clear();
        String name = txtName.getText().trim();
        // A format found under this name with another uuid is a clash. Finding current's own uuid
        // means the format is being re-saved or renamed onto itself.
        T2bLabelCsv same = T2bLabelCsv.findByName(name);
        if (name.isEmpty()) {
            errorProvider.setError(txtName, Lang.get("validation.required"));
        } else if (same != null && !same.uuid.equals(current.uuid)) {
            errorProvider.setError(txtName, Lang.get("LabelForCsvPanel.nameExists"));
        } else {
            try {
                // Fields are copied into current only after both name checks pass.
                current.name = name;
                current.code = txtCode.getText();
                T2bLabelCsv.dao.save(current);
                // Reloads the list so a new or renamed format appears and is reselected.
                updateComponent();
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    private void delete() {
        if (JOptionPane.showConfirmDialog(this, Lang.get("LabelForCsvPanel.confirmDelete", current.name),
                Lang.get("LabelForCsvPanel.lblTitle.text"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
                T2bLabelCsv.dao.delete(current);
                // A fresh format is shown before the reload, so updateComponent has no uuid to
                // reselect.
                show(new T2bLabelCsv());
                updateComponent();
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    @Override
    public void updateComponent() {
        // The uuid is read before clearing, because it is the only link to the matching reloaded
        // object.
        String selected = current.uuid;
        listModel.clear();
        try {
            List<T2bLabelCsv> formats = T2bLabelCsv.dao.all();
            for (T2bLabelCsv it : formats) {
                listModel.addElement(it);
                // setSelectedValue fires the selection listener, which calls show on the reloaded
                // instance. From then on current is that object, not the one just saved.
                if (it.uuid.equals(selected)) listView.setSelectedValue(it, true);
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
        // Recomputed after the reload because the list now holds new instances.
        btnDelete.setEnabled(listModel.contains(current));
    }
}
