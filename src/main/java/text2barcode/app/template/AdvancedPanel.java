/*
 * Settings tab for the template's code page, image filter and image rotation. reloadColleague
 * copies these values from the mediator's model, cast to T2bTemplate, into three combo boxes, and
 * commitColleague writes the combo values back. Validation and visibility both return true, so the
 * tab is always shown and never blocks the dialog.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import juno.util.Convert;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Lang;

/**
 * Tab with the code page of the jobs and how images are converted (filter and rotation).
 */
public class AdvancedPanel extends JPanel implements DialogMediator.Colleague {

    final DialogMediator mediator;
    /**
     * Editable, so a code page missing from the list can be typed; commit stores the typed text
     * unchanged.
     */
    private final JComboBox<String> cbCodePage = new JComboBox<>(new String[] {"UTF-8", "windows-1252", "ISO-8859-1", "Cp1252", "Cp850", "UTF-16"});
    /**
     * Item order matters: index 0 stands for BLACK_WHITE and index 1 for the other filter, in both
     * reload and commit.
     */
    private final JComboBox<String> cbImageFilter = new JComboBox<>(new String[] {
        Lang.get("AdvancedPanel.imageFilter.blackWhite"), Lang.get("AdvancedPanel.imageFilter.dithered")});
    /**
     * Rotation in degrees as strings; reload selects by String.valueOf(model.imageRotate), so a
     * value other than these four leaves the selection where it was.
     */
    private final JComboBox<String> cbImageRotate = new JComboBox<>(new String[] {"0", "90", "180", "270"});

    public AdvancedPanel(DialogMediator mediator) {
        // Two columns: labels aligned right and fields fixed at 200 pixels; the title spans both
        // columns.
        super(new MigLayout("insets 20, wrap 2", "[right][200!]", "[]20[]"));
        this.mediator = mediator;
        setBackground(new Color(252, 252, 252));
        cbCodePage.setEditable(true);
        JLabel lblTitle = new JLabel(Lang.get("AdvancedPanel.lblTitle.text"));
        lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18));
        add(lblTitle, "span, left");
        add(new JLabel(Lang.get("AdvancedPanel.lblCodePage.text")));
        add(cbCodePage, "growx");
        add(new JLabel(Lang.get("AdvancedPanel.lblImageFilter.text")));
        add(cbImageFilter, "growx");
        add(new JLabel(Lang.get("AdvancedPanel.lblImageRotate.text")));
        add(cbImageRotate, "growx");
    }

    @Override
    public JComponent reloadColleague() {
        final T2bTemplate model = (T2bTemplate) mediator.getModel();
        cbCodePage.setSelectedItem(model.codepage);
        // Any filter type other than BLACK_WHITE is shown as the second item.
        cbImageFilter.setSelectedIndex(model.imageFilterType == T2bTemplate.ImageFilterType.BLACK_WHITE ? 0 : 1);
        cbImageRotate.setSelectedItem(String.valueOf(model.imageRotate));
        return this;
    }

    @Override
    public void commitColleague() {
        final T2bTemplate model = (T2bTemplate) mediator.getModel();
        model.codepage = Convert.toString(cbCodePage.getSelectedItem());
        // The selected index is stored directly as the filter type, so it depends on the item
        // order above.
        model.imageFilterType = cbImageFilter.getSelectedIndex();
        // Converts the selected degree string to an int, for example "90" to 90.
        model.imageRotate = Convert.toInt(cbImageRotate.getSelectedItem());
    }

    @Override
    public boolean isValidateColleague() {
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }
}
