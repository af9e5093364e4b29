package zaldetra.view;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.TestHome;
import zaldetra.lang.Lang;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.model.ZplReplacement;

class DialogsTest {

    /**
     * Loading TestHome first points user.home at the temp folder, so templates saved through
     * PdfTemplate.dao during import land there.
     */
    static final File HOME = TestHome.DIR;

    @TempDir
    File tmp;

    @Test
    void templateDialogWritesTheEditedFieldsIntoTheSameTemplate() {
        PdfTemplate t = new PdfTemplate("a");
        // These fields have no widget edited in this test; they are preset so the asserts below
        // can prove the dialog keeps them.
        t.orientacion = PdfTemplate.ORIENTACION_VERTICAL;
        t.noImpBlancoRgb = Color.YELLOW.getRGB();
        t.imageableX = 3.5f;
        t.path = tmp.getPath();
        t.zpl.dpmm = 12;
        t.zpl.replacement_rules.add(new ZplReplacement("^PQ1", "^PQ2"));
        TemplateDialog d = new TemplateDialog(null, true);
        d.setTemplateModel(t);
        d.txtNombre.setText("b");
        d.spCopias.setValue(3);
        d.spFin.setValue(2);
        d.chkUnzip.setSelected(false);
        d.cbPost.setSelectedIndex(1);
        d.txtPostChangeExt.setText("bak");
        d.spZplAncho.setValue(2.5);
        // doClick runs the OK action on the calling thread, so the results can be read right
        // after.
        d.btnAceptar.doClick();

        assertTrue(d.resultOk);
        PdfTemplate r = d.getTemplateModel();
        // The dialog must write into the instance it was given, not into a copy.
        assertSame(t, r);
        assertEquals("b", r.nombre);
        assertEquals(3, r.copias);
        assertEquals(2, r.paguinaFin);
        assertFalse(r.isUnzip);
        assertEquals(1, r.postProccesingFieAction);
        assertEquals("bak", r.postChangeExt);
        // The spinner holds the double 2.5, and the template stores it as the float 2.5f.
        assertEquals(2.5f, r.zpl.width);
        // lo que no se toco queda igual
        assertEquals(PdfTemplate.ORIENTACION_VERTICAL, r.orientacion);
        assertEquals(Color.YELLOW.getRGB(), r.noImpBlancoRgb);
        assertEquals(3.5f, r.imageableX);
        assertEquals(tmp.getPath(), r.path);
        assertEquals(12, r.zpl.dpmm);
        assertEquals("^PQ2", r.zpl.replacement_rules.get(0).replacement);
        // lookFileExt is never set here, so "pdf" is the value the template started with and must
        // still hold.
        assertEquals("pdf", r.lookFileExt);
    }

    @Test
    void templateDialogKeepsTheTemplateWithoutAName() {
        TemplateDialog d = new TemplateDialog(null, true);
        // The dialog starts with an empty name, so OK is refused: resultOk stays false and the
        // model still has a null name.
        d.btnAceptar.doClick();
        assertFalse(d.resultOk);
        assertNull(d.getTemplateModel().nombre);
    }

    @Test
    void templateDialogTellsTheMissingNameErrorOfTheNameField() {
        TemplateDialog d = new TemplateDialog(null, true);
        d.btnAceptar.doClick();
        // The error is attached to the name field, with the localized text of the same key.
        assertEquals(Lang.get("TemplateDialog.nombre.requerido"), d.errorProvider.getError(d.txtNombre));
    }

    @Test
    void openFileWithTemplatesButNoneSelectedDoesNotFail() {
        MainFrame f = new MainFrame();
        f.listModelTemplates.addElement(new PdfTemplate("a")); // none selected
        // The list holds a template, but nothing is selected, so examinarPdf must cope with no
        // selection.
        assertDoesNotThrow(f::examinarPdf);
        f.dispose();
    }

    @Test
    void nodeDialogEditsTheBoxInMmAndKeepsUntouchedPoints() {
        // 30 y 60 pt pierden un punto si mm -> pt trunca
        PdfCut cut = new PdfCut(30, 60, 100, 200);
        NodeDialog d = new NodeDialog(null, true);
        d.setModel(cut);
        // 30 pt × 25.4 / 72 = 10.583 mm, which is what the X spinner shows.
        assertEquals(10.58, (double) d.spX.getValue(), 0.01);
        // 50.8 mm × 72 / 25.4 = 144 pt and 25.4 mm = 72 pt, both exact, as asserted below.
        d.spAncho.setValue(50.8);
        d.spAlto.setValue(25.4);
        d.btnAceptar.doClick();
        assertEquals(30, cut.getX());
        assertEquals(60, cut.getY());
        assertEquals(144, cut.getWidth());
        assertEquals(72, cut.getHeight());
    }

    @Test
    void exportThenImportRoundTripsTemplatesWithCutsAndImages() throws Exception {
        PdfTemplate a = new PdfTemplate("a");
        a.cuts.add(new PdfCut(10, 20, 300, 400));
        PdfImg img = new PdfImg(5, 6, 70, 80, new byte[]{1, 2, 3});
        img.setOpacity(0.5f);
        a.images.add(img);
        PdfTemplate b = new PdfTemplate("b");
        File file = new File(tmp, "plantillas." + ExportPlantillaDialog.EXT);

        ExportPlantillaDialog.exportar(List.of(a, b), file);
        List<PdfTemplate> leidas = ImportPlantillaDialog.leer(file);
        // The export file is read back into a list and then saved through the dao; finding the
        // templates by their original uuid shows the uuid survives.
        ImportPlantillaDialog.importar(leidas);

        PdfTemplate r = PdfTemplate.dao.find(a.uuid);
        assertEquals("a", r.nombre);
        PdfCut c = r.cuts.get(0);
        assertEquals(List.of(10, 20, 300, 400), List.of(c.getX(), c.getY(), c.getWidth(), c.getHeight()));
        // The image bytes and opacity must survive the round trip, not just the cut box.
        assertArrayEquals(new byte[]{1, 2, 3}, r.images.get(0).getData());
        assertEquals(0.5f, r.images.get(0).getOpacity());
        assertEquals("b", PdfTemplate.dao.find(b.uuid).nombre);
    }

    @Test
    void webPackListsItsFoldersAndTheirTemplates() throws Exception {
        File plc = new File(tmp, "p." + ExportPlantillaDialog.EXT);
        ExportPlantillaDialog.exportar(List.of(new PdfTemplate("web")), plc);
        File zip = new File(tmp, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Under the root folder Pack, the folder Marca is expected to become the selected
            // folder, with its template listed.
            out.putNextEntry(new ZipEntry("Pack/Marca/p.plc"));
            out.write(Files.readAllBytes(plc.toPath()));
        }
        ImportPlantillaWebDialog d = new ImportPlantillaWebDialog(null, true);
        d.cargarZip(zip);
        assertEquals("Marca", d.cbCarpetas.getSelectedItem());
        assertEquals("web", d.listModel.get(0).nombre);
    }

    @Test
    void zplViewerAsksTheRendererForTheShownLabelAndForAllAsPdf() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // stand-in for the Labelary renderer
            // Records each request as its path plus the Accept header, for the final comparison.
            seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Accept"));
            ex.getResponseHeaders().add("X-Total-Count", "2");
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[]{1, 2, 3});
            ex.close();
        });
        server.start();
        String old = System.getProperty("vendor.url");
        System.setProperty("vendor.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ZplViewerDialog d = new ZplViewerDialog(null, true);
            // The PNG request goes to label index 0 in the URL.
            assertArrayEquals(new byte[]{1, 2, 3}, d.get_bytes("image/png")); // Redraw, index field 1
            // With index -1 the request has no index segment, so it asks for the whole document as
            // a PDF.
            d.get_bytes("application/pdf", -1); // PDF
            // resultCount comes from the X-Total-Count header, which the server sets to 2.
            assertEquals(2, d.api.resultCount);
        } finally {
            server.stop(0);
            // The old vendor.url is restored so later tests in the same JVM do not call the
            // stopped server.
            if (old == null) System.clearProperty("vendor.url"); else System.setProperty("vendor.url", old);
        }
        assertEquals(List.of("/v1/printers/8dpmm/labels/4.0x6.0/0/ image/png",
                "/v1/printers/8dpmm/labels/4.0x6.0/ application/pdf"), seen);
    }
}
