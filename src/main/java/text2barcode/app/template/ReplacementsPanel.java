/*
 * Tab that edits the model's list of T2bReplacement rows in a four-column table: description,
 * target, replacement and a regular-expression flag. reloadColleague hands the model's list to the
 * table model, and the add and delete buttons change the table's rows. commitColleague ends any
 * open cell edit and stores a new list of the rows in the model. Validation always passes and the
 * tab is always visible.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.commons.BaseTableModel;
import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Lang;

/**
 * Tab that edits the text replacements applied to each job before printing.
 */
public class ReplacementsPanel extends JPanel implements DialogMediator.Colleague {

    final DialogMediator mediator;
    private final ReplacementTableModel tableModel = new ReplacementTableModel();
    private final JTable table = new JTable(tableModel);

    public ReplacementsPanel(DialogMediator mediator) {
        super(new MigLayout("insets 20, fill", "[grow][]", "[][][grow]"));
        this.mediator = mediator;
        setBackground(new Color(252, 252, 252));
        JLabel lblTitle = new JLabel(Lang.get("ReplacementsPanel.lblTitle.text"));
        lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18));
        JButton btnAdd = new JButton(Lang.get("ReplacementsPanel.btnAdd.text"));
        JButton btnDelete = new JButton(Lang.get("ReplacementsPanel.btnDelete.text"), new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_delete_dark.png")));
        add(lblTitle, "span, wrap");
        add(new JLabel(Lang.get("ReplacementsPanel.lblDesc.text")));
        add(btnAdd, "split 2");
        add(btnDelete, "wrap");
        add(new JScrollPane(table), "span, grow");
        table.setRowHeight(26);
        btnAdd.addActionListener(e -> {
            tableModel.addRow(new T2bReplacement());
            // Opens the target column of the new row for editing right away.
            table.editCellAt(tableModel.getRowCount() - 1, 1);
        });
        btnDelete.addActionListener(e -> {
            // Finishes any open edit first, so the editor is not left on a row that is about to be
            // removed.
            stopEditing();
            // Does nothing when no row is selected.
            if (table.getSelectedRow() != -1) tableModel.removeRow(table.getSelectedRow());
        });
    }

    private void stopEditing() {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
    }

    @Override
    public JComponent reloadColleague() {
        final T2bTemplate model = (T2bTemplate) mediator.getModel();
        tableModel.setItems(model.replacements);
        return this;
    }

    @Override
    public void commitColleague() {
        final T2bTemplate model = (T2bTemplate) mediator.getModel();
        // Without this step, a value still in the cell editor would be missing from the committed
        // rows.
        stopEditing();
        // A new ArrayList, so rows added or removed in the table later do not change the model's
        // list until the next commit.
        model.replacements = new ArrayList<>(tableModel.getRows());
    }

    @Override
    public boolean isValidateColleague() {
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }

    private static class ReplacementTableModel extends BaseTableModel<T2bReplacement> {

        ReplacementTableModel() {
            super(Lang.get("ReplacementsPanel.colDescription"), Lang.get("ReplacementsPanel.colTarget"),
                    Lang.get("ReplacementsPanel.colReplacement"), Lang.get("ReplacementsPanel.colRegex"));
        }

        @Override
        public Class<?> getColumnClass(int col) {
            // Column 3 is Boolean, so the table draws it as a checkbox; the other columns are
            // text.
            return col == 3 ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Every cell, including the regex flag, can be edited.
            return true;
        }

        @Override
        public Object getValueAt(int row, int col) {
            T2bReplacement r = getRow(row);
            switch (col) {
                case 0: return r.description;
                case 1: return r.target;
                case 2: return r.replacement;
                // The default case covers column 3, the regex flag.
                default: return r.isRegularExpression;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            T2bReplacement r = getRow(row);
            switch (col) {
                case 0: r.description = (String) value; break;
                case 1: r.target = (String) value; break;
                case 2: r.replacement = (String) value; break;
                // The casts match getColumnClass: String for columns 0 to 2 and Boolean for column
                // 3.
                default: r.isRegularExpression = (Boolean) value;
            }
            // Notifies the table so the changed cell is repainted.
            fireTableCellUpdated(row, col);
        }
    }
}
