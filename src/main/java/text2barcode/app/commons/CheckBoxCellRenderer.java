package text2barcode.app.commons;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * This class extends JCheckBox and implements ListCellRenderer to render
 * checkboxes in a list. It is used to represent the checked state of each item
 * in the list.
 */
class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer<Object> {

    private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(6, 6, 6, 6); // Border for the checkbox

    @Override
    public Component getListCellRendererComponent(
            JList<?> list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

        // Set the border for the checkbox
        setBorder(EMPTY_BORDER);
        // Apply the component orientation of the list to this checkbox
        setComponentOrientation(list.getComponentOrientation());

        // Set the font, background, and foreground colors to match the list
        setFont(list.getFont());
        setBackground(list.getBackground());
        setForeground(list.getForeground());

        // Cast the list model to CheckableListModel and set the checkbox state
        // based on whether the item at the current index is checked
        setSelected(((CheckableListModel<?>) list.getModel()).isChecked(index));

        // Set the text of the checkbox to the string representation of the value.
        // If the value is null, set the text to an empty string.
        setText(value == null ? "" : value.toString());

        // Return this component to be used by the list renderer
        return this;
    }
}
