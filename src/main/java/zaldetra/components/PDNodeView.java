/*
 * An abstract drawable element positioned and sized in whole points, with millimetre views of the
 * same four values converted through PdfUtil. Subclasses supply the storage through the abstract
 * getters and setters and a clone. This base class paints rotate and resize handle icons over a
 * focused element, describes it in millimetres and rotates its box about its centre.
 */
package zaldetra.components;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

import juno.util.Numbers;

import zaldetra.utils.SwingUtil;
import zaldetra.utils.pdf.PdfUtil;

public abstract class PDNodeView implements Cloneable{

    public static final Color B_COLOR_FOCUS = Color.BLACK;
    public static final Color B_COLOR_1 = Color.decode("#11BF8F");
    public static final Color B_COLOR_2 = Color.decode("#FF6F00");

    public static final Color COLOR_FOCUS = new Color(0, 120, 215);
    public static final Color COLOR_1 = Color.decode("#D5F4E1");
    public static final Color COLOR_2 = Color.decode("#FFECB3");

    public static final Stroke STROKE_1 = new BasicStroke(2.0F);
    public static final Stroke STROKE_2 = new BasicStroke(4.0F);
    /**
     * The dashed strokes draw 10 units on and 4 off, starting 2 units into the pattern.
     */
    public static final Stroke STROKE_DASHED_1 = new BasicStroke(2.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0F, new float[]{10.0F, 4.0F}, 2.0F);
    public static final Stroke STROKE_DASHED_2 = new BasicStroke(3.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0F, new float[]{10.0F, 4.0F}, 2.0F);

    /**
     * Each composite draws over the existing pixels at its alpha, from 0.2 up to 0.9.
     */
    public static final Composite COMPOSITE_OVER_02 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2F);
    public static final Composite COMPOSITE_OVER_03 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3F);
    public static final Composite COMPOSITE_OVER_06 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6F);
    public static final Composite COMPOSITE_OVER_09 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9F);

    public static final ImageIcon IMG_TL = SwingUtil.imageIcon("/zaldetra/img/turn-left-16.png"); // topLeftIcon
    public static final ImageIcon IMG_TR = SwingUtil.imageIcon("/zaldetra/img/turn-right-16.png"); // topRightIcon
    public static final ImageIcon IMG_RS = SwingUtil.imageIcon("/zaldetra/img/resize-arrow-16.png"); // resizeIcon

    public abstract int getX();

    public abstract void setX(int x);

    public abstract int getY();

    public abstract void setY(int y);

    public abstract int getWidth();

    public abstract void setWidth(int width);

    public abstract int getHeight();

    public abstract void setHeight(int height);

    public float getXMM() {
        return PdfUtil.pt2mm(getX());
    }

    public void setXmm(float x) {
        // The setters round to whole points, so a millimetre value read back may differ slightly
        // from the one set.
        setX(Math.round(PdfUtil.mm2pt(x)));
    }

    public float getYMM() {
        return PdfUtil.pt2mm(getY());
    }

    public void setYMM(float y) {
        setY(Math.round(PdfUtil.mm2pt(y)));
    }

    public float getWidthMM() {
        return PdfUtil.pt2mm(getWidth());
    }

    public void setWidthMM(float w) {
        setWidth(Math.round(PdfUtil.mm2pt(w)));
    }

    public float getHeightMM() {
        return PdfUtil.pt2mm(getHeight());
    }

    public void setHeightMM(float h) {
        setHeight(Math.round(PdfUtil.mm2pt(h)));
    }

    /**
     * Narrowing the return type lets callers copy a node without a cast.
     */
    @Override
    public abstract PDNodeView clone();

    public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
        // A zero-width node gets no handles even when focused.
        if (isFocus && getWidth() > 0) {
            // The composite stays set on g2 after this method returns.
            g2.setComposite(COMPOSITE_OVER_09);
            // Every coordinate and size is multiplied by scale, so scale 2 doubles the handles
            // along with the box; the icons sit inside the top-left, top-right and bottom-right
            // corners.
            g2.drawImage(IMG_TL.getImage(), getX() * scale, getY() * scale, IMG_TL.getIconWidth() * scale, IMG_TL.getIconHeight() * scale, null);
            g2.drawImage(IMG_TR.getImage(), (getX() + getWidth() - IMG_TR.getIconWidth()) * scale, getY() * scale, IMG_TR.getIconWidth() * scale, IMG_TR.getIconHeight() * scale, null);
            g2.drawImage(IMG_RS.getImage(), (getX() + getWidth() - IMG_RS.getIconWidth()) * scale, (getY() + getHeight() - IMG_RS.getIconHeight()) * scale, IMG_RS.getIconWidth() * scale, IMG_RS.getIconHeight() * scale, null);
        }
    }

    @Override
    public String toString() {
        // Each millimetre value is passed with 2 to Numbers.roundAvoid before formatting.
        return String.format("x=%s, y=%s; w=%s, h=%s", Numbers.roundAvoid(getXMM(), 2), Numbers.roundAvoid(getYMM(), 2), Numbers.roundAvoid(getWidthMM(), 2), Numbers.roundAvoid(getHeightMM(), 2));
    }

    public static Rectangle rotateRect(Rectangle rect, int angle) {
        double theta = Math.toRadians(angle);
        double centerX = rect.getWidth() / 2.0;
        double centerY = rect.getHeight() / 2.0;
        double sx = rect.getX() + centerX;
        double sy = rect.getY() + centerY;
        AffineTransform at = new AffineTransform();
        at.rotate(theta, sx, sy);
        // The rectangle turns about its own centre, and the result is the integer bounding box of
        // the turned shape. For example, x=0, y=0, w=100, h=50 turned 90 degrees about (50,25)
        // gives x=25, y=-25, w=50, h=100.
        Shape shape = at.createTransformedShape(rect);
        return shape.getBounds();
    }

    public static Rectangle rotateRect(int x, int y, int w, int h, int angle) {
        return rotateRect(new Rectangle(x, y, w, h), angle);
    }

    public void rotate(int angle) {
        // Each call replaces the box with that bounding box, so an angle that is not a multiple of
        // 90 grows the box to enclose the tilted corners; this method stores no angle.
        Rectangle newRect = rotateRect(getX(), getY(), getWidth(), getHeight(), angle);
        setX((int) newRect.getX());
        setY((int) newRect.getY());
        setWidth((int) newRect.getWidth());
        setHeight((int) newRect.getHeight());
    }
}
