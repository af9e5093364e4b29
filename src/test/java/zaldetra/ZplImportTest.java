/*
 * Tests ZPL import against a local HTTP server that replaces the renderer. The vendor.url property
 * redirects the ZPL API to that server, which records the request path and body and answers with a
 * one-page A4 PDF. The test checks the request, then loads the saved PDF into the template with
 * default cuts and expects one cut spanning the page.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfTemplate;

class ZplImportTest {

    static final File HOME = TestHome.DIR;

    @TempDir
    File tmp;

    @Test
    void zplIsRenderedToPdfAndGetsAFullPageCut() throws Exception {
        byte[] pdf = Files.readAllBytes(TestHome.pdf(new File(tmp, "r.pdf"), true).toPath());
        String[] seen = new String[2];
        // Port 0 lets the system pick a free port; the real port is read back from
        // server.getAddress() on the next lines.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { // stand-in for the Labelary renderer
            seen[0] = ex.getRequestURI().getPath();
            seen[1] = new String(ex.getRequestBody().readAllBytes());
            ex.getResponseHeaders().add("X-Total-Count", "1");
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
        });
        server.start();
        String old = System.getProperty("vendor.url");
        System.setProperty("vendor.url", "http://127.0.0.1:" + server.getAddress().getPort());
        PdfTemplate t = new PdfTemplate("zpl");
        File out = new File(tmp, "zpl.pdf");
        try {
            File zpl = new File(tmp, "label.txt");
            Files.writeString(zpl.toPath(), "^XA^FO50,50^FDHello^FS^XZ");
            t.zpl.api().storeFile(zpl, out);
        } finally {
            server.stop(0);
            // The old vendor.url is restored so later tests in the same JVM do not call the
            // stopped server.
            if (old == null) System.clearProperty("vendor.url"); else System.setProperty("vendor.url", old);
        }
        assertEquals("/v1/printers/8dpmm/labels/4.0x6.0/", seen[0]);
        // The body must hold the label text followed by ^PQ1,0,1,Y, which the import adds after
        // the field.
        assertTrue(seen[1].contains("^FDHello^FS^PQ1,0,1,Y"), seen[1]);

        PDPanelView panel = new PDPanelView(t);
        // With crear_cut_default set, crearPaguinas gives each page a cut when the template has
        // none; the first cut is checked below.
        panel.crear_cut_default = true;
        t.leerPdf(out);
        t.crearPaguinas(panel);
        t.cerrarPdf();
        PdfCut cut = t.cuts.get(0);
        assertEquals(595, cut.getWidth());
        assertEquals(841, cut.getHeight());
    }
}
