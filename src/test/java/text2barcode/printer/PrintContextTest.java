/*
 * Gives each service a file printer in a fresh temporary folder and calls PrintContext.printFile
 * with CSV, PDF, raw ZPL or TSPL, and image input, then reads back the job files written there.
 * Cases cover label formats chosen per row from a CSV column, PDFs turned into ZPL graphics at
 * full page and cropped size, @INPUT form fields answered by a background thread, form text put
 * before TSPL PRINT commands, and ESC/POS output for images. The image case also checks that a
 * service with no printer mode is refused.
 */
package text2barcode.printer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;

import text2barcode.TestHome;
import text2barcode.app.csv.T2bLabelCsv;
import text2barcode.app.printer.DynamicForm;
import text2barcode.app.template.T2bTemplate;
import text2barcode.config.AppConfigs;

/** A service's file printed by PrintContext as FileWatcher calls it, to a file printer. */
class PrintContextTest {

    /**
     * Initializing this field runs TestHome's static block, so output folders and saved formats go
     * under the temporary home.
     */
    static final File HOME = TestHome.DIR;

    @BeforeAll
    static void noAds() {
        AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE); // no ad dialog in the free version
    }

    /** A service of the given mode printing to a file in a new folder. */
    static T2bTemplate service(T2bTemplate.FilePrintMode mode, int printerMode) throws Exception {
        T2bTemplate t = new T2bTemplate();
        t.filePrintMode = mode;
        t.printerMode = printerMode;
        t.printerType = T2bTemplate.PrinterType.FILE;
        // Each service writes into its own new folder, so jobs sees only that service's files.
        t.printerPath = new File(Files.createTempDirectory(HOME.toPath(), "out").toFile(), "out.prn").getPath();
        t.codepage = "UTF-8";
        return t;
    }

    /** The jobs written by the service's file printer, oldest first, stripped. */
    static List<String> jobs(T2bTemplate t) throws Exception {
        // "Oldest first" is taken to mean shortest file name first. Names of equal length keep the
        // order listFiles returned, since Arrays.sort on objects is stable.
        File[] files = new File(t.printerPath).getParentFile().listFiles();
        Arrays.sort(files, (a, b) -> a.getName().length() - b.getName().length());
        List<String> jobs = new ArrayList<>();
        // ISO-8859-1 maps each byte to one character, ESC included. strip removes surrounding
        // whitespace but keeps the ESC character.
        for (File f : files) jobs.add(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").strip());
        return jobs;
    }

    @Test
    void csvRowsArePrintedThroughTheirLabelFormat() throws Exception {
        T2bLabelCsv format = new T2bLabelCsv();
        format.name = "Product";
        format.code = "^XA^FD%name%^FS^FD%sku%^FS^XZ";
        T2bLabelCsv.dao.save(format);
        File csv = new File(HOME, "items.csv");
        // Apple's fmt column names the saved Product format, while Pear names None, which matches
        // no saved format.
        Files.writeString(csv.toPath(), "name,sku,fmt\nApple,1001,Product\nPear,1002,None\n");

        T2bTemplate t = service(T2bTemplate.FilePrintMode.CSV, 0);
        t.formatUid = format.uuid;
        // With a fixed formatUid, both rows print through Product whatever their fmt column says.
        new PrintContext(t).printFile(csv);
        assertEquals(List.of("^XA^FDApple^FS^FD1001^FS^XZ", "^XA^FDPear^FS^FD1002^FS^XZ"), jobs(t));

        // the format named in a column; rows naming no saved format are skipped
        t = service(T2bTemplate.FilePrintMode.CSV, 0);
        // "%fmt%" takes the format per row from the fmt column, so Pear is skipped and one job
        // remains.
        t.formatUid = "%fmt%";
        new PrintContext(t).printFile(csv);
        assertEquals(List.of("^XA^FDApple^FS^FD1001^FS^XZ"), jobs(t));
    }

    @Test
    void pdfIsPrintedAsZplImagesCroppedByAPdfLabelCutTemplate() throws Exception {
        File pdf = new File(HOME, "label.pdf");
        try (PDDocument doc = new PDDocument()) {
            // 288 × 432 points is 4 × 6 inches at 72 points per inch.
            PDPage page = new PDPage(new PDRectangle(288, 432));
            doc.addPage(page);
            try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                c.addRect(20, 20, 248, 392); // PDF Label CUT skips blank cuts
                c.fill();
            }
            doc.save(pdf);
        }
        PdfTemplate cut = new PdfTemplate("Top half");
        // The cut covers the full width and the top 216 of 432 points, half the page.
        cut.cuts.add(new PdfCut(0, 0, 288, 216));
        PdfTemplate.dao.save(cut);

        T2bTemplate t = service(T2bTemplate.FilePrintMode.PDF, T2bTemplate.PrinterMode.LABEL_MODE);
        new PrintContext(t).printFile(pdf);
        String page = jobs(t).get(0);
        // The full page gives ^PW575 and ^LL862.
        assertTrue(page.startsWith("^XA\n^PW575\n^LL862\n") && page.contains("^GFA"), page);

        t = service(T2bTemplate.FilePrintMode.PDF, T2bTemplate.PrinterMode.LABEL_MODE);
        t.shouldCropPdf = true;
        // printerPdf takes the same "name : uuid" form the wizard test uses.
        t.printerPdf = cut.nombre + " : " + cut.uuid;
        new PrintContext(t).printFile(pdf);
        page = jobs(t).get(0);
        // Cropping to half the height halves the label length from 862 to 431, while the width
        // stays 575.
        assertTrue(page.startsWith("^XA\n^PW575\n^LL431\n") && page.contains("^GFA"), page);
    }

    @Test
    void formFieldsAreAskedAndPrintedBeforeEachTsplPrint() throws Exception {
        File zpl = new File(HOME, "form.txt");
        Files.writeString(zpl.toPath(), "^XA^FO0,0^FD@INPUT('text','Lot')^FS^FO0,30^FD@INPUT('text','Sku')^FS^XZ");
        T2bTemplate t = service(T2bTemplate.FilePrintMode.RAW, 0);
        // The answering thread starts before printFile so it is already polling when the form
        // appears.
        List<String> asked = answerForm();
        new PrintContext(t).printFile(zpl);
        // Labels are read in tree order, with a colon after each field name.
        assertEquals(List.of("Lot:", "Sku:"), asked);
        // The two fields receive v1 and v2 in the order the text fields appear.
        assertEquals(List.of("^XA^FO0,0^FDv1^FS^FO0,30^FDv2^FS^XZ"), jobs(t));

        // the form text goes before each TSPL print command, whatever its copies
        File tspl = new File(HOME, "label.tspl");
        // Two print commands: PRINT 2, and PRINT 1,3 with a second argument.
        Files.writeString(tspl.toPath(), "SIZE 50 mm,30 mm\nCLS\nPRINT 2\nCLS\nPRINT 1,3\n");
        t = service(T2bTemplate.FilePrintMode.RAW, 0);
        // textInyection holds TSPL text to put before each PRINT command.
        t.textInyection = "TEXT 0,0,\"3\",0,1,1,\"Lot\"\n";
        new PrintContext(t).printFile(tspl);
        // Removing \r lets the check hold whether lines end in LF or CRLF.
        assertEquals("SIZE 50 mm,30 mm\nCLS\n" + t.textInyection + "PRINT 2\nCLS\n" + t.textInyection + "PRINT 1,3", jobs(t).get(0).replace("\r", ""));
    }

    /** Answers the next form the print shows: its text fields get v1, v2, ...; returns the labels it asked. */
    static List<String> answerForm() {
        // Polls every 100 ms, up to 100 times (10 s), for a showing DynamicForm. For each one it
        // records every JLabel's text, sets its text fields to v1, v2, … in tree order, then
        // clicks every JButton in the form. It stops once any label has been recorded, and only
        // prints errors. Callers read the returned list after printing.
        List<String> asked = new CopyOnWriteArrayList<>();
        Thread answer = new Thread(() -> {
            try {
                for (int i = 0; i < 100 && asked.isEmpty(); i++) {
                    Thread.sleep(100);
                    for (Window w : Window.getWindows()) if (w instanceof DynamicForm && w.isShowing()) SwingUtilities.invokeAndWait(() -> {
                        List<Component> all = new ArrayList<>();
                        collect((Container) w, all);
                        // n counts text fields only, so numbering skips labels and buttons.
                        int n = 0;
                        for (Component c : all) {
                            if (c instanceof JLabel) asked.add(((JLabel) c).getText());
                            if (c instanceof JTextField) ((JTextField) c).setText("v" + ++n);
                        }
                        // Buttons are clicked only after every field has been filled.
                        for (Component c : all) if (c instanceof JButton) ((JButton) c).doClick();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM alive if no form ever shows.
        answer.setDaemon(true);
        answer.start();
        return asked;
    }

    /**
     * Collects all descendants in depth-first pre-order, a container before its children.
     */
    static void collect(Container parent, List<Component> all) {
        for (Component c : parent.getComponents()) {
            all.add(c);
            if (c instanceof Container) collect((Container) c, all);
        }
    }

    @Test
    void imageIsPrintedAsGraphicsButNotWithoutAPrinterMode() throws Exception {
        File png = new File(HOME, "a.png");
        // A 200 × 100 RGB image, all black since nothing is drawn.
        javax.imageio.ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);

        T2bTemplate t = service(T2bTemplate.FilePrintMode.IMAGE, T2bTemplate.PrinterMode.RECEIPT_MODE);
        new PrintContext(t).printFile(png);
        assertTrue(jobs(t).get(0).startsWith("\u001b@"), "ESC/POS init"); // ESC @ then the raster image

        T2bTemplate none = service(T2bTemplate.FilePrintMode.IMAGE, T2bTemplate.PrinterMode.NONE);
        // The same image with PrinterMode.NONE is refused with UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> new PrintContext(none).printFile(png));
    }
}
