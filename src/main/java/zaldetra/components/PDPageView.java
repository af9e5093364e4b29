/*
 * A Swing label that shows one rendered PDF page and lets the user draw, move and resize cut and
 * image nodes over it. The nodes are held by the attached PDPanelView. Node rectangles are kept in
 * unscaled, top-left-origin page units: mouse points are divided by the panel scale, and the nodes
 * are redrawn at that scale. toPDRectangle maps a rectangle into the page's unrotated, bottom-left
 * PDF space, taking the /Rotate value into account. That mapping serves two outputs: cutPages,
 * which makes cropped page copies, and paintPage, which stamps image nodes into the page content.
 */
package zaldetra.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

import zaldetra.model.PdfCut;
import zaldetra.utils.Log;

public class PDPageView extends JLabel {

    public final static Border BORDER_RED = BorderFactory.createLineBorder(Color.red);
    /**
     * mouseLeftPressed compares the current cursor to this instance by reference, so only a cursor
     * set from this constant lets a press start a new cut.
     */
    public final static Cursor CROSSHAIR_CURSOR = new Cursor(Cursor.CROSSHAIR_CURSOR);
    public final static Cursor RESIZE_CURSOR = new Cursor(Cursor.NE_RESIZE_CURSOR);
    public final static Cursor MOVE_CURSOR = new Cursor(Cursor.MOVE_CURSOR);
    public final static Cursor TURN_R_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    public final static Cursor TURN_L_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    /**
     * The renderer is shared with the other page views. index is the zero-based page number passed
     * to renderImage.
     */
    private final PDFRenderer pdfRenderer;
    public final PDPage pPage;
    public final int index;

    private PDPanelView panel;
    private Border defaultBorder;

    /**
     * One adapter is registered as both the motion listener and the button listener, so press,
     * drag, move and release share its target and point state.
     */
    MMouseAdapter mouseAdapter = new MMouseAdapter();

    public PDPageView(PDFRenderer pdfRenderer, PDPage page, int index) {
        this.pdfRenderer = pdfRenderer;
        this.pPage = page;
        this.index = index;
        initComponents();
        // Captured after initComponents, so this is the black line border that paintBorde restores
        // for pages inside the range.
        defaultBorder = getBorder();
    }

    private void initComponents() {
        setBackground(Color.white);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        setFocusable(false);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setOpaque(true);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        addMouseMotionListener(mouseAdapter);
        addMouseListener(mouseAdapter);
    }

    public void setPanel(PDPanelView panel) {
        this.panel = panel;
    }

    /**
     * PDFBox renders at scale times 72 dpi, so one PDF point becomes scale pixels. On failure the
     * exception message is shown as the label text and the previous icon is left in place.
     */
    public void renderImg(float scale) {
        setText("");
        try {
            var pdfImage = pdfRenderer.renderImage(index, scale, ImageType.ARGB);
            var imageIcon = new ImageIcon(pdfImage);
            setIcon(imageIcon);
            if (Log.isDebug()) {
                Log.d("PaguinaView.renderImg(scale:%s) index:%s, w:%s, h:%s",
                        scale, index, pdfImage.getWidth(), pdfImage.getHeight());
            }
        } catch (Exception e) {
            setText(e.getMessage());
        }
    }


    public void renderImg() {
        // setPanel must have been called first, since the scale comes from the panel.
        renderImg(panel.getScaleValue());
    }

    /**
     * The start page is one-based and is turned into a zero-based index. The end page is one-based
     * and inclusive, and zero or less means no upper limit. Example: start 2 and end 4 keep
     * indexes 1 to 3 black and mark index 0 and index 4 onwards red.
     */
    public void paintBorde(int paguinaInicio, int paguinaFin) {
        paguinaInicio--;
        if (index < paguinaInicio) {
            setBorder(BORDER_RED);
        } else if (paguinaFin > 0 && index >= paguinaFin) {
            setBorder(BORDER_RED);
        } else {
            setBorder(defaultBorder);
        }
    }

    /**
     * Builds the matrix that maps PDFBox's unit image square onto the node's rectangle in PDF
     * space. For 90, 180 and 270 degrees the translation is moved to the corner where the rotated
     * unit square starts, so the image still fills the rectangle.
     */
    public Matrix matrix(PDPage page, PDNodeView node) {
        System.out.println("zaldetra.swing.PDPageView.affineTransform()");
        PDRectangle rect = toPDRectangle(page, node);
        int rotationAngle = page.getRotation();
        float x = rect.getLowerLeftX(), y = rect.getLowerLeftY(), w = rect.getWidth(), h = rect.getHeight();
        // shift the origin so the rotated image still covers the node's rectangle
        switch (rotationAngle) {
            case 90 -> {
                x = rect.getLowerLeftX() + node.getHeight();
            }
            case 180 -> {
                x = rect.getLowerLeftX() + node.getWidth();
                y = rect.getLowerLeftY() + node.getHeight();
            }
            case 270 -> {
                y = rect.getLowerLeftY() + node.getWidth();
            }
            default -> {
            }
        }
        // rotate concatenates on the right, so the image square is rotated first and then scaled
        // by the rectangle's size and translated. Example at 90 degrees: image point (1,0) ends at
        // (x, y+h) and (0,1) ends at (x-w, y), which is why x was moved right by w (the node
        // height).
        AffineTransform at = new AffineTransform(w, 0, 0, h, x, y);
        double radians = Math.toRadians(rotationAngle);
        at.rotate(radians);
        return new Matrix(at);
    }

    public void paintPage(PDDocument pdf, PDPage page) throws Exception {
        try {
            // The PREPEND stream draws before the existing content, so "behind" images sit under
            // the page. The APPEND stream draws on top. The streams are uncompressed, and
            // resetContext wraps the old content so its graphics state cannot leak into the
            // appended drawing.
            try (var prepend = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.PREPEND, false, true);
                    var append = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false, true)) {
                for (var i = 0; i < panel.nodes.images.size(); i++) {
                    var node = panel.nodes.images.get(i);
                    // Every image node is embedded again as a new lossless XObject on each call,
                    // even if the same picture was already added to another page.
                    PDImageXObject image = LosslessFactory.createFromImage(pdf, node.bufferedImage());
                    var matrix = matrix(page, node);
                    if (node.behind) {
                        prepend.drawImage(image, matrix);
                    } else {
                        append.drawImage(image, matrix);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns one new page per cut, in list order. The pages are not added to any document here.
     */
    public List<PDPage> cutPages(PDPage pdfPage, List<PdfCut> list) {
        List<PDPage> result = new ArrayList<>(list.size());
        for (PdfCut cut : list) {
            PDPage newPage = cutPage(pdfPage, cut);
            result.add(newPage);
        }
        return result;
    }

    /**
     * The COSDictionary copy constructor copies only top-level entries, so nested objects such as
     * contents and resources stay shared with the source page.
     */
    public PDPage clone(PDPage pdfPage) {
        COSDictionary pageDict = pdfPage.getCOSObject();
        COSDictionary newPageDict = new COSDictionary(pageDict);
        return new PDPage(newPageDict);
    }

    /**
     * Setting both the crop box and the media box to the cut rectangle makes the new page's whole
     * area equal to the cut. The copy keeps the source's rotation, so the rectangle is computed
     * against the same orientation.
     */
    private PDPage cutPage(PDPage pdfPage, PDNodeView cut) {
        PDPage newPage = clone(pdfPage);
        PDRectangle newCropBox = toPDRectangle(newPage, cut);
        newPage.setCropBox(newCropBox);
        newPage.setMediaBox(newCropBox);
        return newPage;
    }

    /**
     * Returns the media box in displayed orientation. For 90 and 270 degrees the axes are swapped,
     * so a 595 by 842 portrait page rotated 90 reports 842 by 595, matching what the user sees.
     */
    public PDRectangle getMediaBox(PDPage pdfPage) {
        PDRectangle area = pdfPage.getMediaBox();
        int rotationAngle = pdfPage.getRotation();
        switch (rotationAngle) {
            case 90, 270:
                return new PDRectangle(area.getLowerLeftY(), area.getLowerLeftX(), area.getHeight(), area.getWidth());
            default:
                return area;
        }
    }

    public PDRectangle getMediaBox() {
        return getMediaBox(pPage);
    }

    /**
     * Converts a node rectangle, given in displayed top-left coordinates, into the unrotated PDF
     * space with a bottom-left origin. Unrotated example: page height 842, node y 100 and height
     * 50 give a lower-left y of 692. For 90 and 270 degrees the width and height are swapped back.
     */
    public PDRectangle toPDRectangle(PDPage pdfPage, PDNodeView rect) {
        var mediaBox = getMediaBox(pdfPage);
        var page_height = mediaBox.getHeight();
        var w = rect.getWidth();
        var h = rect.getHeight();
        var x = rect.getX();
        var y = page_height - h - rect.getY();
        int rotationAngle = pdfPage.getRotation();
        switch (rotationAngle) {
            case 90:
                return new PDRectangle(rect.getY(), x, h, w);
            case 180:
                return new PDRectangle(mediaBox.getWidth() - w - x, rect.getY(), w, h);
            case 270:
                return new PDRectangle(y, mediaBox.getWidth() - w - x, h, w);
            default:
                return new PDRectangle(x, y, w, h);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = ((Graphics2D) g);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The page image is painted first, so the nodes drawn afterwards appear on top of it.
        super.paintComponent(g);
        if (panel != null) {
            for (int i = 0; i < panel.nodes.cuts.size(); i++) {
                PDNodeView node = panel.nodes.cuts.get(i);
                // Cuts are drawn before images, and the focused node is highlighted. This matches
                // the hit-test order, where images win over cuts.
                node.paintComponent(g2, panel.getScaleValue(), node.equals(panel.focus));
            }
            for (int i = 0; i < panel.nodes.images.size(); i++) {
                PDNodeView node = panel.nodes.images.get(i);
                node.paintComponent(g2, panel.getScaleValue(), node.equals(panel.focus));
            }

            // The node being dragged is drawn last, and always highlighted, so it stays visible
            // above everything else.
            PDNodeView current = mouseAdapter.target();
            if (current != null) {
                current.paintComponent(g2, panel.getScaleValue(), true);
            }
        }

    }

    public final class MMouseAdapter extends XMouseAdapter {

        /**
         * True between a press that created a fresh cut and the release that hands it to the
         * panel.
         */
        boolean newCut;

        @Override
        public PDNodeView componentWithThePoint(MouseEvent evt, Point p) {
            if (panel == null) {
                return null;
            }

            // The focused node is tested first, so it keeps the mouse even when it lies under
            // other nodes.
            PDNodeView focus = panel.focus;
            if (focus != null && contains(focus, p)) {
                return focus;
            }

            // Lists are searched from the end, which is the reverse of painting order, so the
            // topmost visible node is picked.
            for (int i = panel.nodes.images.size() - 1; i >= 0; i--) {
                PDNodeView it = panel.nodes.images.get(i);
                if (contains(it, p)) {
                    return it;
                }
            }
            for (int i = panel.nodes.cuts.size() - 1; i >= 0; i--) {
                PDNodeView it = panel.nodes.cuts.get(i);
                if (contains(it, p)) {
                    return it;
                }
            }
            return null;
        }


        @Override
        public void mouseLeftPressed(MouseEvent evt) {
            super.mouseLeftPressed(evt);
            if (target == null && getCursor() == CROSSHAIR_CURSOR) {
                // Starts a zero-sized cut at the press point. typeEvt 1 is the value that
                // mouseMoved shows with the resize cursor.
                target = new PdfCut(p1.x, p1.y, p1.x - p1.x, p1.y - p1.y);
                typeEvt = 1;
                newCut = true;
            }
            panel.requestFocus(target);
        }

        @Override
        public void mouseRightPressed(MouseEvent evt) {
            var node = componentWithThePoint(evt, p1);
            if (node != null && panel != null) {
                panel.openMenu(evt.getLocationOnScreen(), node);
            }
        }

        @Override
        public void mouseDragged(MouseEvent evt) {
            super.mouseDragged(evt);
            // Repaints after every drag step so the moving target is redrawn at its new bounds.
            repaint();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Hover uses p2, leaving p1, the press point used by the other handlers, untouched.
            getPoint(p2, e);
            PDNodeView current = componentWithThePoint(e, p2);
            if (current != null) {
                int type = getTypeEvt(current, p2);
                switch (type) {
                    case 1 -> {
                        setCursor(RESIZE_CURSOR);
                    }
                    case 2 -> {
                        setCursor(TURN_R_CURSOR);
                    }
                    case 3 -> {
                        setCursor(TURN_L_CURSOR);
                    }
                    default -> {
                        setCursor(MOVE_CURSOR);
                    }
                }
            } else {
                setCursor(CROSSHAIR_CURSOR);
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            if (panel != null) {
                // A newly drawn cut is added to the panel once. Any other release only notifies
                // the node list that the target changed.
                if (newCut) {
                    panel.addCut((PdfCut) target);
                    newCut = false;
                } else {
                    panel.nodes.fireContentsChanged(target);
                }
            }
            super.mouseReleased(evt);
        }

        @Override
        public void getPoint(Point p, MouseEvent evt) {
            if (panel == null) {
                super.getPoint(p, evt);
            } else {
                // Dividing by the panel scale gives the unscaled page units in which the nodes are
                // stored. This is the same scale that renderImg and paintComponent apply.
                p.x = evt.getX() / panel.getScaleValue();
                p.y = evt.getY() / panel.getScaleValue();
            }
        }

    }
}
