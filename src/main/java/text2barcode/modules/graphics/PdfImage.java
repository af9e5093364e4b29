/*
 * Opens a PDF with PDFBox and renders its pages as images through the ImageSequence contract. The
 * document stays loaded from construction until close, so instances belong in try-with-resources.
 * main renders every page of a fixed file to PNGs named by page index, such as 0.png, beside that
 * file.
 */
package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfImage extends ImageSequence {
    public final File pdf;
    public final PDDocument document;
    public final PDFRenderer pdfRenderer;

    public PdfImage(File pdf) throws IOException {
        this.pdf = pdf;
        // Loading happens eagerly here, so a missing or unreadable file fails in the constructor.
        this.document = PDDocument.load(pdf);
        this.pdfRenderer = new PDFRenderer(document);
    }

    public PdfImage(String pdf) throws IOException {
        this(new File(pdf));
    }

    @Override
    public BufferedImage getImage(int pageIndex) throws IOException {
        // The page index is zero-based, and a scale of 4 turns PDFBox's 72 DPI base into 288 DPI,
        // so a 612 by 792 point page becomes 2448 by 3168 pixels.
        return pdfRenderer.renderImage(pageIndex, 4.0f);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }

    public static void main(String[] args) {
        try (PdfImage pdfImage = new PdfImage("C:\\Users\\demo\\Downloads\\imges\\F00468-5.pdf")) {
            List<BufferedImage> images = pdfImage.list();
            for (int i = 0; i < images.size(); i++) {
                BufferedImage img = images.get(i);
                File output = new File(pdfImage.pdf.getParent(), "\\" + i + ".png");
                ImageIO.write(img, "png", output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
