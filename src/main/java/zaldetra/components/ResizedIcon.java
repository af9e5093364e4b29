/*
 * `ImageIcon` loaded from a path that paints at the component's size, not its own. It scales the
 * image to the largest size that fits inside the component's insets, keeps the aspect ratio and
 * centers it. The static helper applies the same fit to a `BufferedImage`.
 */
package zaldetra.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Icono que dibuja la imagen ajustada al componente, conservando la proporcion.
 */
public class ResizedIcon extends ImageIcon {

    public ResizedIcon(String imagePath) {
        super(imagePath);
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // A component that is not a container counts as having no insets; the x and y arguments
        // are not used.
        Insets in = c instanceof Container ? ((Container) c).getInsets() : new Insets(0, 0, 0, 0);
        int cw = c.getWidth() - in.left - in.right, ch = c.getHeight() - in.top - in.bottom;
        // Takes the smaller ratio so both sides fit; e.g. a 200x100 image in a 100x100 area gives
        // min(0.5, 1) = 0.5, drawn 100x50 at offset (0, 25).
        double scale = Math.min((double) cw / getIconWidth(), (double) ch / getIconHeight());
        int w = (int) (getIconWidth() * scale), h = (int) (getIconHeight() * scale);
        // Works on a copy of the Graphics so the interpolation hint does not leak to the caller;
        // the copy is disposed after drawing.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(getImage(), in.left + (cw - w) / 2, in.top + (ch - h) / 2, w, h, c);
        g2.dispose();
    }

    /** Escala la imagen para que quepa en w x h conservando la proporcion. */
    public static ImageIcon rescaleImage(BufferedImage img, int w, int h) {
        double scale = Math.min((double) w / img.getWidth(), (double) h / img.getHeight());
        return new ImageIcon(img.getScaledInstance((int) (img.getWidth() * scale), (int) (img.getHeight() * scale), Image.SCALE_SMOOTH));
    }
}
