/*
 * Holds an owner, the text, a display time in milliseconds and a color style. `show()` builds an
 * undecorated window with a padded label, centers it near the owner or the active window, and
 * disposes it after `millis`.
 */
package zaldetra.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Mensaje breve sin bordes junto a un componente que se oculta solo.
 */
public class Toast {

    public enum Style {
        /**
         * Background colors only; the text is always white.
         */
        NORMAL(new Color(60, 60, 60)), SUCCESS(new Color(46, 125, 50)), ERROR(new Color(198, 40, 40));

        final Color color;

        Style(Color color) {
            this.color = color;
        }
    }

    private final Component owner;
    private final String text;
    private final int millis;
    private final Style style;

    private Toast(Component owner, String text, int millis, Style style) {
        this.owner = owner;
        this.text = text;
        this.millis = millis;
        this.style = style;
    }

    public static Toast makeToast(Component owner, String text, int millis, Style style) {
        return new Toast(owner, text, millis, style);
    }

    public static Toast makeToast(Component owner, String text, int millis) {
        return makeToast(owner, text, millis, Style.NORMAL);
    }

    public void show() {
        // All Swing work is deferred to the event dispatch thread, so `show()` may be called from
        // any thread.
        SwingUtilities.invokeLater(() -> {
            // un renderer de lista no esta en pantalla: usar la ventana activa
            Component near = owner != null && owner.isShowing() ? owner
                    : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            // The window's owner is `near` itself if it is a window, otherwise its ancestor, and
            // null when there is no active window.
            Window parent = near instanceof Window ? (Window) near : near == null ? null : SwingUtilities.getWindowAncestor(near);
            JWindow window = new JWindow(parent);
            JLabel label = new JLabel(text);
            label.setOpaque(true);
            label.setBackground(style.color);
            label.setForeground(Color.WHITE);
            label.setBorder(BorderFactory.createEmptyBorder(10, 18, 10, 18));
            window.add(label);
            window.pack();
            // With `near` null, the window is centered on the screen.
            window.setLocationRelativeTo(near);
            window.setVisible(true);
            // A one-shot Swing timer, so `dispose` runs on the event thread. Each `show()` makes
            // its own window, so toasts can overlap.
            Timer timer = new Timer(millis, e -> window.dispose());
            timer.setRepeats(false);
            timer.start();
        });
    }
}
