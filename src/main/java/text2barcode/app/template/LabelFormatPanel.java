/*
 * Wizard step in which a CSV service picks its label format: either a stored T2bLabelCsv, kept by
 * uuid, or a CSV column name wrapped in percent signs. reloadColleague fills both combos, from the
 * format DAO and from ConfigCsvPanel.columns over the model, then picks the radio button from the
 * stored uid. formatUid() builds the value that commit saves and validation checks.
 */
package text2barcode.app.template;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import text2barcode.app.commons.DialogMediator;
import text2barcode.app.csv.T2bLabelCsv;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;

/**
 * Label format of a CSV service ({@code formatUid}): a saved format, or {@code %column%}
 * to take the format name from that column of each row.
 */
public class LabelFormatPanel extends WizardStepPanel {

    private final JRadioButton rbtnFormat = new JRadioButton(Lang.get("LabelFormatPanel.rbtnFormat.text"));
    private final JRadioButton rbtnColumn = new JRadioButton(Lang.get("LabelFormatPanel.rbtnColumn.text"));
    private final JComboBox<T2bLabelCsv> cbFormats = new JComboBox<>();
    private final JComboBox<String> cbColumns = new JComboBox<>();

    public LabelFormatPanel(DialogMediator mediator) {
        super(mediator);
        // The ButtonGroup keeps exactly one mode selected, and the item listeners enable only the
        // matching combo.
        ButtonGroup group = new ButtonGroup();
        group.add(rbtnFormat);
        group.add(rbtnColumn);
        // Editable, so a column can be typed even when the file cannot be read.
        cbColumns.setEditable(true);
        content.add(rbtnFormat, "span, left, wrap");
        content.add(cbFormats, "skip, wrap");
        content.add(rbtnColumn, "span, left, gaptop 20, wrap");
        content.add(cbColumns, "skip, wrap");
        rbtnFormat.addItemListener(e -> updateComponent());
        rbtnColumn.addItemListener(e -> updateComponent());
    }

    private void updateComponent() {
        cbFormats.setEnabled(rbtnFormat.isSelected());
        cbColumns.setEnabled(rbtnColumn.isSelected());
    }

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = model();
        // A null uid is treated as empty, which selects format mode with no stored format matched.
        String uid = model.formatUid == null ? "" : model.formatUid;
        cbFormats.removeAllItems();
        cbColumns.removeAllItems();
        try {
            for (T2bLabelCsv it : T2bLabelCsv.dao.all()) {
                cbFormats.addItem(it);
                // The matching format is selected as it is added; if none matches, the combo keeps
                // the first item, which it selected automatically when that item was added.
                if (it.uuid.equals(uid)) cbFormats.setSelectedItem(it);
            }
            // Uses the model's committed CSV settings; any read error is only logged, which can
            // leave the lists partly filled.
            for (String it : ConfigCsvPanel.columns(model)) cbColumns.addItem(it);
        } catch (Exception e) {
            Log.e(e);
        }
        if (uid.startsWith("%")) {
            rbtnColumn.setSelected(true);
            // For example, "%sku%" selects the column "sku"; replace removes every percent sign.
            cbColumns.setSelectedItem(uid.replace("%", ""));
        } else {
            rbtnFormat.setSelected(true);
        }
        updateComponent();
        return this;
    }

    private String formatUid() {
        if (rbtnColumn.isSelected()) {
            // Typed text is trimmed: " sku " gives "%sku%", and a blank entry gives "".
            String column = cbColumns.getSelectedItem() == null ? "" : cbColumns.getSelectedItem().toString().trim();
            return column.isEmpty() ? "" : "%" + column + "%";
        }
        T2bLabelCsv format = (T2bLabelCsv) cbFormats.getSelectedItem();
        return format == null ? "" : format.uuid;
    }

    @Override
    public void commitColleague() {
        model().formatUid = formatUid();
    }

    @Override
    public boolean isValidateColleague() {
        if (formatUid().isEmpty()) {
            // The error goes to the combo that belongs to the selected mode.
            mediator.setError(rbtnColumn.isSelected() ? cbColumns : cbFormats, Lang.get("validation.required"));
            return false;
        }
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return isCsvService();
    }
}
