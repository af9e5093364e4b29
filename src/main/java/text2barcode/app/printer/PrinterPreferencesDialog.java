/*
 * Edits a template's printer mode, resolution, label size and media through combo boxes and
 * spinners. setModel must come before showing: it stores the template and loads its values into
 * the controls. OK copies the controls back into that same template with commit and closes; Cancel
 * closes without writing. Test builds a separate template from the model's printer connection and
 * image settings plus the values on screen, then prints it through AsyncCallable. Trying settings
 * therefore never changes the model. showDialog returns whether OK was pressed.
 */
package text2barcode.app.printer;

import java.awt.Component;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import juno.concurrent.AsyncCallable;
import juno.util.Convert;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;

/**
 * Printer preferences of a service: mode, resolution, label size and media. OK writes them into the model.
 */
public class PrinterPreferencesDialog extends JDialog {

    /**
     * Parallel to cbDpi's items: combo index i stands for DPI[i]. The values must stay ascending
     * because setModel finds the index with binarySearch.
     */
    private static final int[] DPI = {152, 203, 300, 600};
    private boolean resultOk;
    private T2bTemplate model;
    /**
     * The selected index is stored as printerMode (0 none, 1 ZPL, 2 ESC/POS), so the item order is
     * part of the saved data.
     */
    private final JComboBox<String> cbMode = new JComboBox<>(new String[] {
        Lang.get("PrinterPreferencesDialog.mode.none"), "ZPL", "ESC/POS"});
    private final JComboBox<String> cbDpi = new JComboBox<>(new String[] {
        "6 dpmm (152 dpi)", "8 dpmm (203 dpi)", "12 dpmm (300 dpi)", "24 dpmm (600 dpi)"});
    private final JSpinner spinW = spinner(0f);
    private final JSpinner spinH = spinner(0f);
    private final JComboBox<String> cbMediaType = new JComboBox<>(new String[] {
        Lang.get("PrinterPreferencesDialog.media.continuous"), "GAP"});
    /**
     * Gap spinner starts at 3 and is only enabled for gap media.
     */
    private final JSpinner spinGap = spinner(3f);

    public PrinterPreferencesDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("PrinterPreferencesDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 20, wrap 2", "[right][200!]", "[]10"));
        add(new JLabel(Lang.get("PrinterPreferencesDialog.lblMode.text")));
        add(cbMode, "growx");
        add(new JLabel(Lang.get("PrinterPreferencesDialog.lblDpi.text")));
        add(cbDpi, "growx");
        add(new JLabel(Lang.get("PrinterPreferencesDialog.lblSize.text")));
        add(spinW, "split 3, growx");
        add(new JLabel("x"));
        add(spinH, "growx");
        add(new JLabel(Lang.get("PrinterPreferencesDialog.lblMedia.text")));
        add(cbMediaType, "growx");
        add(new JLabel(Lang.get("PrinterPreferencesDialog.lblGap.text")));
        add(spinGap, "growx");
        JButton btnTest = new JButton(Lang.get("PrinterPreferencesDialog.btnTest.text"));
        JButton btnOk = new JButton(Lang.get("PrinterPreferencesDialog.btnOk.text"));
        JButton btnCancel = new JButton(Lang.get("cancel"));
        add(btnTest, "span, split 3, right, gaptop 20");
        add(btnOk);
        add(btnCancel);
        // Index 1 is GAP; the gap value only applies to that media.
        cbMediaType.addActionListener(e -> spinGap.setEnabled(cbMediaType.getSelectedIndex() == 1));
        btnTest.addActionListener(e -> printTest());
        btnOk.addActionListener(e -> {
            // commit writes into the template passed to setModel, changing that object in place.
            commit(model);
            resultOk = true;
            dispose();
        });
        btnCancel.addActionListener(e -> dispose());
        pack();
    }

    private static JSpinner spinner(float value) {
        // Float bounds and step keep every value a Float; the null maximum leaves the size
        // unbounded above, and the minimum is 0.
        return new JSpinner(new SpinnerNumberModel(Float.valueOf(value), Float.valueOf(0f), null, Float.valueOf(1f)));
    }

    public void setModel(T2bTemplate model) {
        this.model = model;
        // printerMode must be 0 to 2; JComboBox rejects any other index with an
        // IllegalArgumentException.
        cbMode.setSelectedIndex(model.printerMode);
        // An unlisted resolution falls back to the first entry: 250 is not in DPI, binarySearch
        // returns -3, and max with 0 picks index 0 (152 dpi).
        cbDpi.setSelectedIndex(Math.max(0, Arrays.binarySearch(DPI, model.printerDpi)));
        spinW.setValue(model.w);
        spinH.setValue(model.h);
        cbMediaType.setSelectedIndex(model.isGap ? 1 : 0);
        spinGap.setValue(model.gap);
        // Mirrors the listener on cbMediaType, since setting the index programmatically here runs
        // before the value is restored.
        spinGap.setEnabled(model.isGap);
    }

    private void commit(T2bTemplate t) {
        t.printerMode = cbMode.getSelectedIndex();
        // Maps the index back to dots per inch: "8 dpmm (203 dpi)" at index 1 stores 203.
        t.printerDpi = DPI[cbDpi.getSelectedIndex()];
        t.w = Convert.toFloat(spinW.getValue());
        t.h = Convert.toFloat(spinH.getValue());
        t.isGap = cbMediaType.getSelectedIndex() == 1;
        t.gap = Convert.toFloat(spinGap.getValue());
    }

    /**
     * Prints the test label on the service's printer with the values shown, without touching the model.
     */
    private void printTest() {
        // A fresh template, so the test print leaves the model untouched. It needs setModel to
        // have run, because the connection and image fields come from model.
        T2bTemplate t = new T2bTemplate();
        t.printerType = model.printerType;
        t.printerName = model.printerName;
        t.printerUid = model.printerUid;
        t.printerPath = model.printerPath;
        t.isHardwareAcceleration = model.isHardwareAcceleration;
        t.codepage = model.codepage;
        t.imageFilterType = model.imageFilterType;
        t.imageRotate = model.imageRotate;
        // Adds the on-screen mode, resolution, size and media on top of the copied fields.
        commit(t);
        // The print job is handed to AsyncCallable; success does nothing, and an error is shown
        // over this dialog.
        new AsyncCallable<Void>(() -> {
            t.printTest();
            return null;
        }).execute(r -> { }, e -> SwingUtil.showError(this, e));
    }

    /**
     * Resets the result before showing. With modal true it returns only after OK or Cancel
     * disposes the dialog.
     */
    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }
}
