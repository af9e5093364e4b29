/*
 * Renders each list cell as the default label, then replaces its border with fixed padding.
 */
package text2barcode.app.commons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * Default list renderer of the application: a padded label.
 */
public class LabelListCell extends DefaultListCellRenderer.UIResource {

    /**
     * One border shared by every cell: 6 px above and below, 8 px left and right.
     */
    private static final Border PADDING = BorderFactory.createEmptyBorder(6, 8, 6, 8);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Set after the super call, because the default renderer sets its own focus or no-focus
        // border there and would overwrite padding set earlier.
        setBorder(PADDING);
        return this;
    }
}
