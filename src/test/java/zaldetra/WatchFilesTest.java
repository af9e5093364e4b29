/*
 * Tests the folder watcher WatchFiles end to end. Each test gives the watcher templates and a
 * callback, puts PDFs in the watched folder, and waits on a CompletableFuture. The callback
 * completes that future on success and fails it on error. The first test checks the cut output,
 * the stamped template image and the move of the sources to the trash under the temp home. The
 * second uses firstReport to check how a failed print and a folder that cannot be written are
 * reported. The watcher is stopped in a finally block so its thread never outlives the test.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.services.WatchFiles;
import zaldetra.utils.pdf.PdfFileDoc;

class WatchFilesTest {

    /**
     * Reading TestHome.DIR loads TestHome, so user.home points at the temp folder before any
     * watcher or template code runs; the trash path checked below depends on it.
     */
    static final File HOME = TestHome.DIR;

    @TempDir
    File tmp;

    @Test
    void droppedPdfsAreCutWithTheTemplateImagesEachToItsOwnFileAndMovedToTheTrash() throws Exception {
        File in = new File(tmp, "in"), out = new File(tmp, "out");
        in.mkdir();
        PdfTemplate t = new PdfTemplate("watch");
        t.path = in.getPath();
        t.rutaSalida = out.getPath();
        t.abrirAlCerrar = false;
        t.cuts.add(new PdfCut(0, 0, 200, 100));
        t.images.add(new PdfImg(10, 10, 40, 40, TestHome.png(4, 4, Color.RED)));
        // Completed by the callback once both files are done, or failed by the watcher's error
        // callback, which makes done.get throw.
        CompletableFuture<Object> done = new CompletableFuture<>();
        AtomicInteger processed = new AtomicInteger();
        WatchFiles watch = new WatchFiles();
        watch.setTemplates(List.of(t));
        watch.start(new WatchFiles.Callback() {
            public void onWatchFaild(Exception e) {
                done.completeExceptionally(e);
            }

            public void onWatchLog(String log) {
            }

            public void onWatchFile(PdfTemplate template, PDPanelView view) throws Exception {
                try (PdfFileDoc doc = new PdfFileDoc(template)) { // as MainFrame exports
                    doc.cutPagesAndSave(view.pages());
                }
                // Counts one call per dropped PDF; the future completes only at the second.
                if (processed.incrementAndGet() == 2) done.complete(null);
            }
        });
        try {
            // two files dropped together are processed within the same second
            TestHome.pdf(new File(tmp, "label.pdf"), true);
            TestHome.pdf(new File(tmp, "label2.pdf"), true, true);
            // The files are written outside the watched folder and moved in, so each one appears
            // there complete, in a single step.
            Files.move(tmp.toPath().resolve("label.pdf"), new File(in, "label.pdf").toPath());
            Files.move(tmp.toPath().resolve("label2.pdf"), new File(in, "label2.pdf").toPath());
            // Waits at most 20 s; a timeout or a watcher failure throws and fails the test.
            done.get(20, TimeUnit.SECONDS);
            // The sources leave the folder after the callbacks return, so this polls up to 50 ×
            // 100 ms = 5 s for the folder to empty.
            for (int i = 0; i < 50 && in.list().length > 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            watch.stop();
        }
        assertEquals(0, in.list().length);
        // This is the freedesktop trash layout under the temp home; only the first file is checked
        // there.
        assertTrue(new File(HOME, ".local/share/Trash/files/label.pdf").exists());
        // The outputs go under out/cuts inside one subfolder, and the test takes whichever
        // subfolder is listed first.
        File[] outputs = new File(out, "cuts").listFiles()[0].listFiles();
        // One output file per source, each keeping its page count: label.pdf has 1 page and
        // label2.pdf has 2, hence Set.of(1, 2) below.
        assertEquals(2, outputs.length);
        Set<Integer> pages = new HashSet<>();
        for (File output : outputs) {
            try (PDDocument doc = PDDocument.load(output)) {
                pages.add(doc.getNumberOfPages());
                PDResources res = doc.getPage(0).getResources();
                // The first XObject on page 0 must be an image, which shows the red PNG of the
                // template was stamped.
                assertTrue(res.isImageXObject(res.getXObjectNames().iterator().next()), "template image stamped");
            }
        }
        assertEquals(Set.of(1, 2), pages);
    }

    /** What the watcher first reports for the template's folder: "printed" or the failure, and whether the PDF was left open. */
    static String firstReport(PdfTemplate t) throws Exception {
        CompletableFuture<String> first = new CompletableFuture<>();
        WatchFiles watch = new WatchFiles();
        watch.setTemplates(List.of(t));
        watch.start(new WatchFiles.Callback() {
            public void onWatchFaild(Exception e) {
                // The suffix appears only if the template still holds its cached PDF when the
                // failure is reported, so a test that expects the bare message also proves the PDF
                // was closed.
                first.complete(e.getMessage() + (t.pdfDocCache != null ? ", PDF left open" : ""));
            }

            public void onWatchLog(String log) {
            }

            public void onWatchFile(PdfTemplate template, PDPanelView view) throws Exception {
                // Only the template named "jam" fails at the print step; any other template that
                // reaches this point reports "printed".
                if (template.nombre.equals("jam")) throw new Exception("printer jammed");
                first.complete("printed");
            }
        });
        try {
            // The first report wins, because completing an already completed future has no effect.
            return first.get(20, TimeUnit.SECONDS);
        } finally {
            watch.stop();
        }
    }

    @Test
    void aFailedPrintClosesThePdfAndAFolderThatCannotBeWrittenIsRefusedBeforePrinting() throws Exception {
        File in = new File(tmp, "in");
        in.mkdir();
        // The PDF is already in the folder before the watcher starts, so both reports below depend
        // on the watcher picking up existing files.
        TestHome.pdf(new File(in, "label.pdf"), true);
        PdfTemplate jam = new PdfTemplate("jam");
        jam.path = in.getPath();
        // The message has no ", PDF left open" suffix, so the failed print closed the document.
        assertEquals("printer jammed", firstReport(jam));
        PdfTemplate readOnly = new PdfTemplate("read only") {
            @Override
            public File path() { // readable, not writable (root would ignore the permission bits)
                return new File(in.getPath()) {
                    @Override
                    public boolean canWrite() {
                        return false;
                    }
                };
            }
        };
        // If the watcher printed before checking the folder, the result would be "printed" instead
        // of this message.
        assertEquals("Access denied by the system", firstReport(readOnly));
        // The refused file must be left in place, not moved to the trash.
        assertTrue(new File(in, "label.pdf").exists());
    }
}
