/*
 * Paints a light grey rounded outline inside the component's bounds and reserves half the corner
 * radius as padding on every side.
 */
package text2barcode.app.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Light grey line border with rounded corners.
 */
public class RoundedBorder extends AbstractBorder {

    private static final Color COLOR = new Color(220, 220, 220);
    private final int radius;

    public RoundedBorder(int radius) {
        this.radius = radius;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // Draws on a copy so the antialiasing hint and colour do not leak into the caller's
        // Graphics; dispose releases only the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(COLOR);
        // Width and height minus one keep the one-pixel stroke inside the painted area.
        g2.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Integer halving: radius 14 gives 7 px on each side, and radius 5 gives 2.
        int i = radius / 2;
        insets.set(i, i, i, i);
        return insets;
    }
}
