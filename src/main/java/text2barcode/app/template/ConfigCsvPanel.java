/*
 * Wizard step that collects how a CSV file is read (sample file, header flag, delimiter and
 * charset) and previews the resulting column names in a label. Any change of file, header,
 * delimiter or charset reruns updateColumns, which reads the file through columns(...) and shows
 * either the names or the error message in red. reloadColleague and commitColleague move values
 * between the widgets and the T2bTemplate from model(). isValidateColleague requires a file, a
 * delimiter and a file that reads without error. The static columns(T2bTemplate) overload lets
 * other steps list the same columns from the saved settings.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import text2barcode.app.commons.DialogMediator;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.utils.CsvReader;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;

/**
 * CSV reading options of a CSV service: sample file, header, delimiter and charset.
 */
public class ConfigCsvPanel extends WizardStepPanel {

    private final JTextField txtFile = new JTextField();
    private final JCheckBox chckHeader = new JCheckBox(Lang.get("ConfigCsvPanel.chckHeader.text"));
    /**
     * "\\t" is the visible two-character form of a tab; delimiter() turns it into a real tab and
     * reloadColleague turns a tab back into it.
     */
    private final JComboBox<String> cbDelimiter = new JComboBox<>(new String[] {",", ";", "|", "\\t"});
    private final JComboBox<String> cbCharset = new JComboBox<>(new String[] {"UTF-8", "ISO-8859-1", "windows-1252", "UTF-16"});
    /**
     * Holds a single space rather than empty text; updateColumns also resets it to a space when no
     * file is set.
     */
    private final JLabel lblColumns = new JLabel(" ");

    public ConfigCsvPanel(DialogMediator mediator) {
        super(mediator);
        txtFile.setUI(new HintTextFieldUI("/Users/MyUser/Documents/labels.csv"));
        cbDelimiter.setEditable(true);
        cbCharset.setEditable(true);
        content.add(new JLabel(Lang.get("ConfigCsvPanel.lblFile.text")));
        content.add(txtFile, "wrap");
        content.add(chckHeader, "skip, wrap");
        content.add(new JLabel(Lang.get("ConfigCsvPanel.lblDelimiter.text")));
        content.add(cbDelimiter, "growx 0, w 120!, wrap");
        content.add(new JLabel(Lang.get("ConfigCsvPanel.lblCharset.text")));
        content.add(cbCharset, "growx 0, w 200!, wrap");
        content.add(new JLabel(Lang.get("ConfigCsvPanel.lblColumns.text")));
        content.add(lblColumns, "wrap");
        // A mouse press anywhere in the field opens the file chooser at the current path;
        // cancelling leaves the field and the preview unchanged.
        txtFile.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                File file = FileManager.chooserFile(getRootPane(), txtFile.getText());
                if (file != null) {
                    txtFile.setText(file.toString());
                    updateColumns();
                }
            }
        });
        chckHeader.addActionListener(e -> updateColumns());
        cbDelimiter.addActionListener(e -> updateColumns());
        cbCharset.addActionListener(e -> updateColumns());
    }

    /**
     * Column names of a CSV file, or their indexes when the file has no header.
     */
    public static List<String> columns(File file, Charset charset, String delimiter, boolean header) throws IOException {
        // The header flag is passed on as skip-header, and empty lines are ignored.
        try (CsvReader reader = new CsvReader.Builder(file, charset).setSkipHeaderRecord(header)
                .setDelimiter(delimiter).setIgnoreEmptyLines(true).build()) {
            // When the reader reports column names they are returned as they are; otherwise the
            // columns are numbered from the first record.
            if (reader.getColumnNames() != null) return reader.getColumnNames();
            List<String> indexes = new ArrayList<>();
            if (reader.next()) {
                // For example, a first record "a;b;c" with delimiter ";" gives ["0", "1", "2"]; an
                // empty file gives an empty list.
                for (int i = 0; i < reader.getValueCount(); i++) indexes.add(String.valueOf(i));
            }
            return indexes;
        }
    }

    static List<String> columns(T2bTemplate t) throws IOException {
        // Reads from the model's stored fields, so the result reflects the last commit, not the
        // current widgets.
        return columns(new File(t.fileConfigurator), t.fileCharset, t.fileDelimiter, t.firstRecordAsHeader);
    }

    private String delimiter() {
        // Only the literal backslash-t is translated: "\\t" becomes a tab, while ";" or any typed
        // text passes through unchanged.
        return String.valueOf(cbDelimiter.getSelectedItem()).replace("\\t", "\t");
    }

    private List<String> readColumns() throws Exception {
        // Charset.forName throws for an unknown or illegal name, and that exception reaches the
        // callers' catch blocks just like a read error.
        return columns(new File(txtFile.getText()), Charset.forName(String.valueOf(cbCharset.getSelectedItem())), delimiter(), chckHeader.isSelected());
    }

    private void updateColumns() {
        try {
            lblColumns.setForeground(Color.DARK_GRAY);
            // An empty path shows a space without reading the file; String.valueOf below shows a
            // null error message as "null".
            lblColumns.setText(txtFile.getText().isEmpty() ? " " : String.join(", ", readColumns()));
        } catch (Exception e) {
            lblColumns.setForeground(Color.RED);
            lblColumns.setText(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = model();
        txtFile.setText(model.fileConfigurator);
        chckHeader.setSelected(model.firstRecordAsHeader);
        // Turns a stored tab back into "\\t" so that it matches the list item.
        cbDelimiter.setSelectedItem(model.fileDelimiter.replace("\t", "\\t"));
        cbCharset.setSelectedItem(model.fileCharset.name());
        // Refreshes the preview for the reloaded values.
        updateColumns();
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = model();
        model.fileConfigurator = txtFile.getText();
        model.firstRecordAsHeader = chckHeader.isSelected();
        model.fileDelimiter = delimiter();
        // Charset.forName throws for an invalid name; validation has already read the file with
        // the same name, so such a name is reported there first.
        model.fileCharset = Charset.forName(String.valueOf(cbCharset.getSelectedItem()));
    }

    @Override
    public boolean isValidateColleague() {
        // The checks run in order and stop at the first failure, which is attached to the
        // component that needs fixing.
        if (txtFile.getText().isEmpty()) {
            mediator.setError(txtFile, Lang.get("validation.required"));
            return false;
        }
        if (delimiter().isEmpty()) {
            mediator.setError(cbDelimiter, Lang.get("validation.required"));
            return false;
        }
        try {
            // The columns are read only to prove that the file, delimiter and charset work; the
            // returned list is discarded.
            readColumns();
        } catch (Exception e) {
            mediator.setError(txtFile, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // Shown only for CSV services.
        return isCsvService();
    }
}
