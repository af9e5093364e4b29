/*
 * Edits a PdfTemplate through three tabs: printing and output, the watched folder, and ZPL
 * settings. cargar copies every model field into its widget, and guardar copies the widgets back
 * into the same model object. The constructor lists the installed printers, builds the tabs and
 * calls cargar on a fresh template before pack. setTemplateModel swaps in the caller's template
 * and reloads it. The accept button checks the name first, then calls guardar and then aceptar.
 * Cancel only disposes the dialog, so the model is left untouched.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import zaldetra.components.ErrorProvider;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.model.ZplReplacement;
import zaldetra.utils.SwingUtil;

/**
 * Alta y edicion de una plantilla: impresion, salida, carpeta vigilada y ZPL.
 */
public class TemplateDialog extends BaseDialog {

    /**
     * Starts as a fresh template so the constructor's cargar has values to show. setTemplateModel
     * replaces it, and guardar writes into whichever instance is held here.
     */
    PdfTemplate model = new PdfTemplate();
    /**
     * Attaches validation messages to fields. Each accept attempt clears it before checking again.
     */
    final ErrorProvider errorProvider = new ErrorProvider();

    final JTextField txtNombre = new JTextField(28);
    /**
     * Made editable in the constructor, so a printer name that is not installed can still be shown
     * by cargar and kept by guardar.
     */
    final JComboBox<String> cbImpresora = new JComboBox<>();
    /**
     * Copies range from 1 to 9999 and start at 1.
     */
    final JSpinner spCopias = new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
    final JSpinner spInicio = new JSpinner(new SpinnerNumberModel(1, 1, 99999, 1));
    /**
     * Unlike the start page, which has a minimum of 1, the end page also allows 0 and starts
     * there.
     */
    final JSpinner spFin = new JSpinner(new SpinnerNumberModel(0, 0, 99999, 1));
    /**
     * The orientation is stored by index in m.orientacion (0 auto, 1 horizontal, 2 vertical), so
     * reordering these items changes the meaning of saved templates.
     */
    final JComboBox<String> cbOrientacion = new JComboBox<>(new String[]{
        Lang.get("TemplateDialog.orientacion.auto"),
        Lang.get("TemplateDialog.orientacion.horizontal"),
        Lang.get("TemplateDialog.orientacion.vertical")});
    final JCheckBox chkCtrlMeasure = new JCheckBox(Lang.get("TemplateDialog.chkCtrlMeasure.text"));
    final JSpinner spImageableX = spinner(-999, 999, 0.5);
    final JSpinner spImageableY = spinner(-999, 999, 0.5);
    final JCheckBox chkNoImpBlanco = new JCheckBox(Lang.get("TemplateDialog.chkNoImpBlanco.text"));
    /**
     * The chosen color lives only in this button's background; guardar saves it with getRGB into
     * noImpBlancoRgb.
     */
    final JButton btnColor = new JButton("   ");
    /**
     * The percentage ranges from 0 to 100 and starts at 90.
     */
    final JSpinner spPorc = new JSpinner(new SpinnerNumberModel(90, 0, 100, 1));
    final JTextField txtRutaSalida = new JTextField();
    final JCheckBox chkAbrirAlCerrar = new JCheckBox(Lang.get("TemplateDialog.chkAbrirAlCerrar.text"));
    final JCheckBox chkEliminaAlSalir = new JCheckBox(Lang.get("TemplateDialog.chkEliminaAlSalir.text"));

    final JTextField txtPath = new JTextField();
    final JTextField txtLookFileExt = new JTextField();
    final JCheckBox chkLookFileName = new JCheckBox(Lang.get("TemplateDialog.chkLookFileName.text"));
    final JTextField txtLookFileName = new JTextField();
    final JCheckBox chkUnzip = new JCheckBox(Lang.get("TemplateDialog.chkUnzip.text"));
    /**
     * The index of the selected item is saved as postProccesingFieAction. cargar shows any stored
     * value other than 1 as index 0.
     */
    final JComboBox<String> cbPost = new JComboBox<>(new String[]{
        Lang.get("TemplateDialog.post.papelera"),
        Lang.get("TemplateDialog.post.cambiarExt")});
    final JTextField txtPostChangeExt = new JTextField(6);

    /**
     * This combo is not editable, so cargar's setSelectedItem with a dpmm outside 6, 8, 12 and 24
     * leaves the previous selection in place, and guardar then saves that selection.
     */
    final JComboBox<Integer> cbDpmm = new JComboBox<>(new Integer[]{6, 8, 12, 24});
    final JSpinner spZplAncho = spinner(0.1, 15, 0.1);
    final JSpinner spZplAlto = spinner(0.1, 15, 0.1);
    final JTextArea txtPrefix = new JTextArea(5, 30);
    final JTextArea txtSuffix = new JTextArea(3, 30);
    /**
     * Two columns, search text and replacement, starting with no rows. cargar refills them from
     * zpl.replacement_rules and guardar rebuilds the rules from them.
     */
    final DefaultTableModel reemplazos = new DefaultTableModel(new Object[]{
        Lang.get("TemplateDialog.reemplazo.buscar"), Lang.get("TemplateDialog.reemplazo.reemplazar")}, 0);
    final JTable tblReemplazos = new JTable(reemplazos);

    final JButton btnAceptar = btn("aceptar", this::btnAceptarActionPerformed);

    public TemplateDialog(Frame parent, boolean modal) {
        super(parent, modal, "TemplateDialog.title");
        // Printers are looked up once, when the dialog is built. Printers added later only appear
        // when a new dialog is created.
        cbImpresora.setEditable(true);
        for (PrintService ps : PrinterJob.lookupPrintServices()) {
            cbImpresora.addItem(ps.getName());
        }
        btnColor.addActionListener(e -> {
            // The chooser returns null on cancel, in which case the button keeps its current
            // color.
            Color c = JColorChooser.showDialog(this, chkNoImpBlanco.getText(), btnColor.getBackground());
            if (c != null) {
                btnColor.setBackground(c);
            }
        });

        // Four columns: a label, a growing field, a second label and a second growing field. After
        // every four cells the layout starts a new row.
        JPanel general = new JPanel(new MigLayout("wrap 4", "[][grow,fill][][grow,fill]"));
        general.add(lbl("TemplateDialog.nombre"));
        general.add(txtNombre, "span 3");
        general.add(lbl("TemplateDialog.impresora"));
        general.add(cbImpresora, "span 3");
        general.add(lbl("TemplateDialog.copias"));
        general.add(spCopias);
        general.add(lbl("TemplateDialog.orientacion"));
        general.add(cbOrientacion);
        general.add(lbl("TemplateDialog.paguinaInicio"));
        general.add(spInicio);
        general.add(lbl("TemplateDialog.paguinaFin"));
        general.add(spFin);
        general.add(chkCtrlMeasure, "span 4");
        general.add(lbl("TemplateDialog.imageableX"));
        general.add(spImageableX);
        general.add(lbl("TemplateDialog.imageableY"));
        general.add(spImageableY);
        general.add(chkNoImpBlanco, "span 2");
        // The split lets the color button and the percentage label share the third column, so
        // spPorc lands in the fourth column of the same row.
        general.add(btnColor, "split 2, growx 0");
        general.add(lbl("TemplateDialog.porcentaje"), "right");
        general.add(spPorc);
        general.add(lbl("TemplateDialog.rutaSalida"));
        general.add(txtRutaSalida, "span 2");
        general.add(btn("examinar", () -> elegirCarpeta(txtRutaSalida)));
        general.add(chkAbrirAlCerrar, "span 2");
        general.add(chkEliminaAlSalir, "span 2");

        JPanel carpeta = new JPanel(new MigLayout("wrap 3", "[][grow,fill][]"));
        carpeta.add(lbl("TemplateDialog.path"));
        carpeta.add(txtPath);
        carpeta.add(btn("examinar", () -> elegirCarpeta(txtPath)));
        carpeta.add(lbl("TemplateDialog.lookFileExt"));
        carpeta.add(txtLookFileExt, "span 2");
        carpeta.add(chkLookFileName);
        carpeta.add(txtLookFileName, "span 2");
        carpeta.add(chkUnzip, "span 3");
        carpeta.add(lbl("TemplateDialog.post"));
        carpeta.add(cbPost);
        carpeta.add(txtPostChangeExt);

        // Only the third row (prefix) and the fifth row (the replacements table) grow vertically;
        // the suffix row keeps its preferred height.
        JPanel zpl = new JPanel(new MigLayout("wrap 2", "[][grow,fill]", "[][][grow,fill][][grow,fill]"));
        zpl.add(lbl("TemplateDialog.dpmm"));
        zpl.add(cbDpmm, "growx 0");
        zpl.add(lbl("TemplateDialog.tamano"));
        zpl.add(spZplAncho, "split 3, w 80!");
        zpl.add(new JLabel("x"));
        zpl.add(spZplAlto, "w 80!");
        zpl.add(lbl("TemplateDialog.prefix"), "top");
        zpl.add(new JScrollPane(txtPrefix));
        zpl.add(lbl("TemplateDialog.suffix"), "top");
        zpl.add(new JScrollPane(txtSuffix));
        // The label and the add and delete buttons stack vertically in the first cell of the
        // replacements row.
        zpl.add(lbl("TemplateDialog.reemplazos"), "top, split 3, flowy");
        JButton btnAdd = new JButton(SwingUtil.imageIcon("/zaldetra/img/add_16.png"));
        // New rows start with an empty target, and guardar discards rows whose target is empty
        // until the user fills it in.
        btnAdd.addActionListener(e -> reemplazos.addRow(new Object[]{"", ""}));
        JButton btnDel = new JButton(SwingUtil.imageIcon("/zaldetra/img/del_16.png"));
        btnDel.addActionListener(e -> {
            // getSelectedRow returns -1 when no row is selected. No sorter is set, so the view row
            // equals the model row removed here.
            int row = tblReemplazos.getSelectedRow();
            if (row != -1) {
                reemplazos.removeRow(row);
            }
        });
        zpl.add(btnAdd);
        zpl.add(btnDel);
        JScrollPane scrollReemplazos = new JScrollPane(tblReemplazos);
        scrollReemplazos.setPreferredSize(new java.awt.Dimension(300, 110));
        zpl.add(scrollReemplazos);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(Lang.get("TemplateDialog.tab.general"), general);
        tabs.addTab(Lang.get("TemplateDialog.tab.carpeta"), carpeta);
        tabs.addTab(Lang.get("TemplateDialog.tab.zpl"), zpl);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(botones(btnAceptar, btn("cancelar", this::dispose)), BorderLayout.PAGE_END);
        // cargar runs before pack, so the window is sized with the loaded texts in place.
        cargar();
        pack();
    }

    /**
     * Keeps the caller's object itself rather than a copy, so an accepted edit changes the
     * template the caller passed in.
     */
    public void setTemplateModel(PdfTemplate template) {
        model = template;
        cargar();
    }

    public PdfTemplate getTemplateModel() {
        return model;
    }

    private void cargar() {
        PdfTemplate m = model;
        txtNombre.setText(m.nombre);
        cbImpresora.setSelectedItem(m.impresora);
        spCopias.setValue(m.copias);
        spInicio.setValue(m.paguinaInicio);
        spFin.setValue(m.paguinaFin);
        cbOrientacion.setSelectedIndex(m.orientacion);
        chkCtrlMeasure.setSelected(m.isUseCtrlMeasure);
        spImageableX.setValue((double) m.imageableX);
        spImageableY.setValue((double) m.imageableY);
        chkNoImpBlanco.setSelected(m.noImpBlanco);
        // The true flag keeps the alpha bits of the stored ARGB value, and guardar's getRGB
        // returns them again, so transparency survives a load and save.
        btnColor.setBackground(new Color(m.noImpBlancoRgb, true));
        spPorc.setValue(m.noImpBlancoPorc);
        txtRutaSalida.setText(m.rutaSalida);
        chkAbrirAlCerrar.setSelected(m.abrirAlCerrar);
        chkEliminaAlSalir.setSelected(m.eliminaAlSalir);
        txtPath.setText(m.path);
        txtLookFileExt.setText(m.lookFileExt);
        chkLookFileName.setSelected(m.isLookFileName);
        txtLookFileName.setText(m.lookFileName);
        chkUnzip.setSelected(m.isUnzip);
        cbPost.setSelectedIndex(m.postProccesingFieAction == 1 ? 1 : 0);
        txtPostChangeExt.setText(m.postChangeExt);
        cbDpmm.setSelectedItem(m.zpl.dpmm);
        spZplAncho.setValue((double) m.zpl.width);
        spZplAlto.setValue((double) m.zpl.height);
        txtPrefix.setText(m.zpl.prefix);
        txtSuffix.setText(m.zpl.suffix);
        // Old rows are cleared first so that reloading through setTemplateModel does not append to
        // rows already shown.
        reemplazos.setRowCount(0);
        for (ZplReplacement r : m.zpl.replacement_rules) {
            reemplazos.addRow(new Object[]{r.target, r.replacement});
        }
    }

    /**
     * Most text fields are trimmed, but lookFileName, prefix and suffix are stored exactly as
     * typed. A blank folder path becomes null, while other empty fields are stored as empty
     * strings.
     */
    private void guardar() {
        PdfTemplate m = model;
        m.nombre = txtNombre.getText().trim();
        m.impresora = (String) cbImpresora.getSelectedItem();
        m.copias = (int) spCopias.getValue();
        m.paguinaInicio = (int) spInicio.getValue();
        m.paguinaFin = (int) spFin.getValue();
        m.orientacion = cbOrientacion.getSelectedIndex();
        m.isUseCtrlMeasure = chkCtrlMeasure.isSelected();
        m.imageableX = valor(spImageableX);
        m.imageableY = valor(spImageableY);
        m.noImpBlanco = chkNoImpBlanco.isSelected();
        m.noImpBlancoRgb = btnColor.getBackground().getRGB();
        m.noImpBlancoPorc = (int) spPorc.getValue();
        m.rutaSalida = txtRutaSalida.getText().trim();
        m.abrirAlCerrar = chkAbrirAlCerrar.isSelected();
        m.eliminaAlSalir = chkEliminaAlSalir.isSelected();
        m.path = Strings.isBlank(txtPath.getText()) ? null : txtPath.getText().trim();
        m.lookFileExt = txtLookFileExt.getText().trim();
        m.isLookFileName = chkLookFileName.isSelected();
        m.lookFileName = txtLookFileName.getText();
        m.isUnzip = chkUnzip.isSelected();
        // Only two post-processing actions exist, so the value saved here is always 0 or 1.
        m.postProccesingFieAction = cbPost.getSelectedIndex();
        m.postChangeExt = txtPostChangeExt.getText().trim();
        m.zpl.dpmm = (int) cbDpmm.getSelectedItem();
        m.zpl.width = valor(spZplAncho);
        m.zpl.height = valor(spZplAlto);
        m.zpl.prefix = txtPrefix.getText();
        m.zpl.suffix = txtSuffix.getText();
        // A cell still being edited holds its text in the editor, not in the table model. Stopping
        // the edit commits it so the loop below sees the last change.
        if (tblReemplazos.isEditing()) {
            tblReemplazos.getCellEditor().stopCellEditing();
        }
        // Builds a fresh list that replaces the previous rules entirely. Rows without a target are
        // dropped, and the replacement text is copied as it is.
        List<ZplReplacement> rules = new ArrayList<>();
        for (int i = 0; i < reemplazos.getRowCount(); i++) {
            String target = (String) reemplazos.getValueAt(i, 0);
            if (Strings.isNotEmpty(target)) {
                rules.add(new ZplReplacement(target, (String) reemplazos.getValueAt(i, 1)));
            }
        }
        m.zpl.replacement_rules = rules;
    }

    /**
     * The chooser opens at the field's current text. On cancel it returns null and the field keeps
     * its value.
     */
    private void elegirCarpeta(JTextField txt) {
        File dir = SwingUtil.chooserDirectory(this, txt.getText());
        if (dir != null) {
            txt.setText(dir.getPath());
        }
    }

    /**
     * Only the name is checked. On a blank name, the method returns with the dialog still open and
     * the model unchanged. guardar must run before aceptar so the model already holds the edits
     * when the dialog is accepted.
     */
    private void btnAceptarActionPerformed() {
        errorProvider.clear();
        if (Strings.isBlank(txtNombre.getText())) {
            errorProvider.setError(txtNombre, Lang.get("TemplateDialog.nombre.requerido"));
            return;
        }
        guardar();
        aceptar();
    }
}
