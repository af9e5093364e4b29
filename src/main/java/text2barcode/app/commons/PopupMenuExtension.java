/*
 * Keeps a text field's comma-separated extension list in step with a popup of checkbox chips.
 * Pressing the enabled field opens the popup just below it once chips exist. show rechecks each
 * chip against the field's current text before the popup appears, and a chip's click rewrites the
 * field through toggle. split is the parser that both directions share: it trims pieces, drops
 * empty ones and duplicates, and keeps first-seen order.
 */
package text2barcode.app.commons;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Popup of extension chips under a text field holding a comma list of extensions.
 * Checking or unchecking a chip adds or removes its extension in the field.
 */
public class PopupMenuExtension extends JPopupMenu {

    private final JTextField field;

    public PopupMenuExtension(JTextField field) {
        this.field = field;
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup only opens after setChips has added at least one chip.
                if (field.isEnabled() && getComponentCount() > 0) show(field, 0, field.getHeight());
            }
        });
    }

    /**
     * Sets the chips, one per extension of the comma list.
     */
    public void setChips(String csvExts) {
        removeAll();
        for (String ext : split(csvExts)) {
            JCheckBoxMenuItem chip = new JCheckBoxMenuItem(ext);
            // Swing's basic menu item UI reads this property and keeps the popup open after a
            // click, so several chips can be toggled in one visit.
            chip.putClientProperty("CheckBoxMenuItem.doNotCloseOnMouseClick", true);
            chip.addActionListener(e -> toggle(ext, chip.isSelected()));
            add(chip);
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {
        Set<String> current = split(field.getText());
        for (Component c : getComponents()) {
            // The cast holds because setChips adds only checkbox items.
            JCheckBoxMenuItem chip = (JCheckBoxMenuItem) c;
            chip.setSelected(current.contains(chip.getText()));
        }
        super.show(invoker, x, y);
    }

    private void toggle(String ext, boolean checked) {
        Set<String> exts = split(field.getText());
        if (checked) exts.add(ext);
        else exts.remove(ext);
        // Rebuilds the whole field without spaces. For example, unchecking txt on "pdf, txt" gives
        // "pdf", and checking png on "pdf" gives "pdf,png".
        field.setText(String.join(",", exts));
    }

    static Set<String> split(String csv) {
        Set<String> set = new LinkedHashSet<>();
        if (csv != null) {
            // A null text gives an empty set; "a, ,b,a" gives [a, b].
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) set.add(s.trim());
            }
        }
        return set;
    }
}
