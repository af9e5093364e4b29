/*
 * Tests cutting label regions out of PDF pages. open builds a template over a generated PDF in a
 * temp folder, and cuts are drawn by dragging on a page view or added directly. Export and the
 * print documents then write one page per cut. export reads the single file under the cuts folder
 * and then deletes that folder, so each export finds only its own output. Other tests cover how
 * cut boxes map onto rotated pages, blank-page skipping, the machine id used as device id on
 * Linux, and the printable area kept by the second print path; the printing tests run only where a
 * CUPS queue named PDF exists.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.components.PDPageView;
import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.SysInfo;
import zaldetra.utils.Utils;
import zaldetra.utils.pdf.PdfFileDoc;
import zaldetra.utils.pdf.PdfPrintDoc;
import zaldetra.utils.pdf.PdfPrintDoc2;

class PdfLabelCutTest {

    static final File HOME = TestHome.DIR;

    @TempDir
    File tmp;

    /**
     * Each boolean is one page of the generated PDF; the blank-page test passes false for the page
     * it expects to be skipped.
     */
    PdfTemplate open(boolean... pages) throws Exception {
        PdfTemplate t = new PdfTemplate("t");
        t.impresora = "Label printer";
        t.rutaSalida = tmp.getPath();
        t.leerPdf(TestHome.pdf(new File(tmp, "in.pdf"), pages));
        return t;
    }

    /** Export as the Cut tab does; the PDF lands in rutaSalida/cuts/yyyy_MM/. */
    PDDocument export(PdfTemplate t, PDPanelView panel) throws Exception {
        t.abrirAlCerrar = false;
        try (PdfFileDoc doc = new PdfFileDoc(t)) {
            // cutPagesAndSave must report success, and try-with-resources closes the document
            // before the output is read.
            assertTrue(doc.cutPagesAndSave(panel.pages()));
        }
        t.cerrarPdf();
        File cuts = new File(tmp, "cuts");
        // Takes the first month folder and its first file. Because the folder is deleted below,
        // each export sees only one file.
        byte[] out = Files.readAllBytes(cuts.listFiles()[0].listFiles()[0].toPath());
        FileUtils.deleteDirectory(cuts);
        // Loaded from bytes, so the file can be deleted while the document is still open.
        return PDDocument.load(out);
    }

    @Test
    void deviceIdIsTheMachineIdOnLinux() throws Exception {
        Path id = Path.of("/etc/machine-id");
        // Skipped, not failed, on systems without that file.
        assumeTrue(Files.exists(id));
        assertEquals(Files.readString(id).trim(), SysInfo.get().serialnumber);
    }

    @Test
    void drawTwoCutsAndExportOnePagePerCutWithDemoWatermark() throws Exception {
        PdfTemplate t = open(true, true);
        PDPanelView panel = new PDPanelView(t);
        t.crearPaguinas(panel);
        PDPageView page = panel.pages().get(0);
        // Dragging from 10,10 to 110,60 draws a 100 x 50 cut.
        TestHome.drag(page, 10, 10, 110, 60);
        TestHome.drag(page, 200, 300, 350, 400);
        TestHome.drag(page, 400, 500, 405, 505); // too small: no cut
        assertEquals(2, t.cuts.size());

        try (PDDocument out = export(t, panel)) {
            // Two cuts applied to both source pages give four output pages.
            assertEquals(4, out.getNumberOfPages());
            PDRectangle first = out.getPage(0).getMediaBox(), second = out.getPage(1).getMediaBox();
            // The first cut in PDF space has its y counted from the bottom: the A4 height minus 10
            // minus 50 is about 782 for the lower edge, with width 100 and height 50.
            assertArrayEquals(new float[]{10, PDRectangle.A4.getHeight() - 10 - 50, 100, 50},
                    new float[]{first.getLowerLeftX(), first.getLowerLeftY(), first.getWidth(), first.getHeight()}, 0.01f);
            // The second cut spans 200 to 350 by 300 to 400, giving 150 x 100.
            assertEquals(150, second.getWidth());
            assertEquals(100, second.getHeight());
            assertTrue(new String(out.getPage(0).getContents().readAllBytes()).contains("(PDF Label CUT Demo)")); // no licence
            // The document's open action holds JavaScript that names the template's printer.
            String js = ((PDActionJavaScript) out.getDocumentCatalog().getOpenAction()).getAction();
            assertTrue(js.contains("\"Label printer\""), js);
        }
    }

    /** Print as the Cut tab does, through the CUPS queue PDF (cups-pdf writes ~/PDF of the submitting user). */
    @Test
    void printTheCutPagesThroughTheDriverPrinter() throws Exception {
        PdfTemplate t = open(true);
        // Two cuts on the single page, so the printed file should have two pages.
        t.cuts.add(new PdfCut(0, 0, 300, 400));
        t.cuts.add(new PdfCut(300, 400, 295, 442));
        t.isUseCtrlMeasure = false; // no print dialog
        t.abrirAlCerrar = false;
        PDPanelView panel = new PDPanelView(t);
        t.crearPaguinas(panel);
        try (PdfPrintDoc doc = new PdfPrintDoc(t)) { // "Label printer" is no queue here
            // Printing to a name that matches no queue fails with this message.
            assertEquals("no printer has been configured", assertThrows(Exception.class, () -> doc.cutPagesAndSave(panel.pages())).getMessage());
        }
        assumeTrue(Utils.findPrintService("PDF") != null, "CUPS queue PDF (cups-pdf) missing");
        File dir = new File(System.getenv("HOME"), "PDF");
        // Files already in the folder are remembered, so only a new one counts.
        List<String> before = dir.exists() ? List.of(dir.list()) : List.of();
        t.impresora = "PDF";
        try (PdfPrintDoc doc = new PdfPrintDoc(t)) {
            assertTrue(doc.cutPagesAndSave(panel.pages()));
        }
        t.cerrarPdf();
        File printed = null;
        // Waits until a new file exists and its size is nonzero and unchanged over one 300 ms
        // interval, a sign that writing has finished, for up to 100 tries.
        for (long i = 0, size = 0; i < 100 && printed == null; i++) { // until cups-pdf has written it
            Thread.sleep(300);
            File[] news = dir.listFiles((d, n) -> !before.contains(n));
            long now = news == null || news.length == 0 ? 0 : news[0].length();
            printed = now > 0 && now == size ? news[0] : null;
            size = now;
        }
        assertNotNull(printed, "nothing printed to " + dir);
        try (PDDocument doc = PDDocument.load(printed)) {
            assertEquals(2, doc.getNumberOfPages()); // one page per cut
        }
        Files.delete(printed.toPath());
    }

    @Test
    void moveResizeAndTurnACutWithTheMouse() throws Exception {
        PdfTemplate t = open(true);
        PDPanelView panel = new PDPanelView(t);
        t.crearPaguinas(panel);
        PDPageView page = panel.pages().get(0);
        TestHome.drag(page, 10, 10, 110, 60);
        PdfCut cut = t.cuts.get(0);

        // Dragging inside the cut moves it by the drag, 20 right and 30 down, so 10,10 becomes
        // 30,40.
        TestHome.drag(page, 60, 35, 80, 65); // body: move
        assertEquals("30,40,100,50", box(cut));
        // The bottom-right corner is at 130,90. Grabbing near it at 125,85 and moving by 20,10
        // grows the cut to 120 x 60.
        TestHome.drag(page, 125, 85, 145, 95); // bottom-right: resize
        assertEquals("30,40,120,60", box(cut));
        // A click near the top-right corner at 150,40 turns the cut 90 degrees about its centre
        // 90,70. The 120 x 60 box becomes 60 x 120, placed at 60,10.
        TestHome.drag(page, 145, 45, 145, 45); // top-right: turn 90 about the centre
        assertEquals("60,10,60,120", box(cut));
        t.cerrarPdf();
    }

    static String box(PdfCut c) {
        return c.getX() + "," + c.getY() + "," + c.getWidth() + "," + c.getHeight();
    }

    @Test
    void nearlyBlankPagesAreSkippedUnlessDisabled() throws Exception {
        // A full-page A4 cut, 595 x 842, so each kept page gives exactly one output page.
        PdfTemplate t = open(true, false);
        t.cuts.add(new PdfCut(0, 0, 595, 842));
        PDPanelView panel = new PDPanelView(t);
        t.crearPaguinas(panel);
        try (PDDocument out = export(t, panel)) {
            assertEquals(1, out.getNumberOfPages());
        }
        // The PDF is read again after the export; with noImpBlanco off, both pages come out.
        t.leerPdf(new File(tmp, "in.pdf"));
        t.noImpBlanco = false;
        t.crearPaguinas(panel);
        try (PDDocument out = export(t, panel)) {
            assertEquals(2, out.getNumberOfPages());
        }
    }

    @Test
    void cutBoxFollowsPageRotation() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(300, 500));
            // Rotation 90 shows the 300 x 500 page as 500 x 300.
            page.setRotation(90);
            doc.addPage(page);
            PDPageView view = new PDPageView(new PDFRenderer(doc), page, 0);
            assertEquals(500, view.getMediaBox().getWidth()); // shown landscape
            // A cut at 20,30 of 100 x 40 on the shown page maps to 30,20 of 40 x 100 in page
            // space: the coordinates and the sizes swap.
            PDRectangle r = view.toPDRectangle(page, new PdfCut(20, 30, 100, 40));
            assertArrayEquals(new float[]{30, 20, 40, 100},
                    new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight()});
        }
    }

    @Test
    void cutBoxFollowsUpsideDownAndLeftTurnedPages() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PdfCut cut = new PdfCut(20, 30, 100, 40);
            // At 180 degrees x counts from the right, 300 - 20 - 100 = 180, and y stays 30. At 270
            // degrees x = 300 - 30 - 40 = 230, y = 500 - 20 - 100 = 380, and width and height
            // swap.
            float[][] expected = {{180, 30, 100, 40}, {230, 380, 40, 100}}; // 180, 270 on a 300 x 500 page
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 500));
                page.setRotation(180 + 90 * i);
                doc.addPage(page);
                PDRectangle r = new PDPageView(new PDFRenderer(doc), page, i).toPDRectangle(page, cut);
                assertArrayEquals(expected[i], new float[]{r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight()});
            }
        }
    }

    /** The other print path (PdfPrintDoc2) when the confirmed print dialog put no printable area in the attributes. */
    @Test
    void printDialogWithoutPrintableAreaKeepsThePrinterPage() throws Exception {
        assumeTrue(Utils.findPrintService("PDF") != null, "CUPS queue PDF (cups-pdf) missing");
        PdfTemplate t = open(true);
        try (PdfPrintDoc2 doc = new PdfPrintDoc2(t)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(Utils.findPrintService("PDF"));
            // The attribute set comes from the document. pageFormat must then give the same
            // imageable width as the job's own format for those attributes, within 1.
            PrintRequestAttributeSet aset = doc.getPrefe(job);
            assertEquals(job.getPageFormat(aset).getImageableWidth(), doc.pageFormat(job, aset).getImageableWidth(), 1);
        }
        t.cerrarPdf();
    }
}
