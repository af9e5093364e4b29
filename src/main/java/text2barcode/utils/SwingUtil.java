/*
 * Adds static Swing helpers to the inherited zaldetra set. None of them keeps state; each works
 * only on the components passed in.
 */
package text2barcode.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import juno.util.Strings;

/**
 * SwingUtil de zaldetra con lo que le falta; showError registra en el log de Text2 Barcode.
 */
public final class SwingUtil extends zaldetra.utils.SwingUtil {

    private SwingUtil() {
    }

    public static void showError(Component parent, Exception e) {
        String msg = e.getMessage();
        // Uses the exception's class name when the message is null or empty, so the dialog never
        // shows blank text.
        JOptionPane.showMessageDialog(parent, Strings.isEmpty(msg) ? e.getClass().getName() : msg,
                "Error", JOptionPane.ERROR_MESSAGE);
        // Logged only after the user closes the modal dialog.
        Log.e(e);
    }

    /** Hijo de {@code parent} bajo el punto {@code p}; con {@code recursive} baja por los JPanel. */
    public static Component findComponentByPoint(Component parent, Point p, boolean recursive) {
        // A non-container has no children to search.
        if (!(parent instanceof Container)) {
            return null;
        }
        // Children are tested in `getComponents()` order and the first whose bounds contain `p`
        // wins; `p` must be in `parent`'s coordinates.
        for (Component it : ((Container) parent).getComponents()) {
            if (it.getBounds().contains(p)) {
                if (recursive && it instanceof JPanel) {
                    // Converts `p` into the panel's coordinates before descending. If no child of
                    // that panel contains it, the result is null, not the panel itself.
                    return findComponentByPoint(it, SwingUtilities.convertPoint(parent, p, it), true);
                }
                return it;
            }
        }
        return null;
    }

    /** Menu contextual cortar/copiar/pegar. */
    public static void rightClick(JTextComponent... fields) {
        for (JTextComponent t : fields) {
            // Each field gets its own menu because the actions capture that field.
            JPopupMenu menu = new JPopupMenu();
            menu.add(new JMenuItem("Cut")).addActionListener(e -> t.cut());
            menu.add(new JMenuItem("Copy")).addActionListener(e -> t.copy());
            menu.add(new JMenuItem("Paste")).addActionListener(e -> t.paste());
            menu.addSeparator();
            menu.add(new JMenuItem("Select all")).addActionListener(e -> t.selectAll());
            t.setComponentPopupMenu(menu);
        }
    }

    /** Pantalla que contiene al componente, o la pantalla por defecto. */
    public static GraphicsDevice getScreenDevice(Component c) {
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        // A component not yet in a displayed hierarchy may have no configuration; the default
        // screen is used then.
        return gc != null ? gc.getDevice()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    }
}
