/*
 * Gives the tests a temporary home folder and builds their inputs. Loading the class creates a
 * temp directory and points user.home at it, so code that reads user.home afterwards uses that
 * folder. Test classes read TestHome.DIR in a static field to force this load before anything else
 * runs. pdf() and png() write sample documents and images, and drag() replays a left-button drag
 * on a component.
 */
package zaldetra;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** Points user.home at a temp dir before FileManager/Conf load; PDF, image and mouse helpers for the tests. */
public final class TestHome {

    /**
     * Temporary folder that stands in for the user's home for the rest of the JVM run; it is
     * created once, when the class loads.
     */
    public static final File DIR;

    static {
        try {
            DIR = Files.createTempDirectory("zaldetra-home").toFile();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so a failure to create the
            // folder is wrapped and the class fails to load.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", DIR.getPath());
    }

    /** A4 pages; page i is filled grey when filled[i], blank otherwise. */
    public static File pdf(File file, boolean... filled) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (boolean f : filled) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                if (f) {
                    try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                        cs.setNonStrokingColor(Color.GRAY);
                        // 595 by 842 points is the A4 size, so the grey rectangle covers the whole
                        // page.
                        cs.addRect(0, 0, 595, 842);
                        cs.fill();
                    }
                }
            }
            doc.save(file);
        }
        return file;
    }

    public static byte[] png(int w, int h, Color color) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Mouse move, press, drag and release with the left button, as the user does on a page. */
    public static void drag(Component c, int x1, int y1, int x2, int y2) {
        // The move comes first so listeners that track hover see the start point. The press and
        // drag events carry BUTTON1_DOWN_MASK, and the release drops it, as a real left-button
        // drag would.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x1, y1, 0, false, MouseEvent.NOBUTTON));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.NOBUTTON));
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
    }

    private TestHome() {
    }
}
