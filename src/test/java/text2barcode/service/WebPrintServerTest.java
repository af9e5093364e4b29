/*
 * Exercises the web print server over real HTTP and raw sockets, with a plain ServerSocket on a
 * free port playing a network printer. One server and one saved lanShare template are set up once
 * for the class and torn down after all tests, so every test shares both. Each job a test causes
 * is read back by received, which accepts one connection. Requests go through the two call helpers
 * or through convert, which builds a multipart body; replies are parsed as JSON. Tests that need
 * another server start their own HttpServer or HTTPS WebPrintServer and stop it in a finally
 * block.
 */
package text2barcode.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.print.PrintServiceLookup;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.template.T2bTemplate;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.modules.http.HttpServer;

/** The web print API as the program starts it (WebPrintServer), with a network printer on 127.0.0.1. */
class WebPrintServerTest {

    static final File HOME = TestHome.DIR;

    /**
     * A single server serves all tests. startHttpServer(0) picks a free port, which is read back
     * with getActiveHttpPort.
     */
    static final WebPrintServer server = new WebPrintServer();
    /**
     * This socket only accepts inside received, so jobs are read one connection at a time, in the
     * order they queued.
     */
    static ServerSocket printer;
    static T2bTemplate service;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE); // no ad dialog in the free version
        printer = new ServerSocket(0);
        service = new T2bTemplate();
        service.name = "web";
        service.serviceType = T2bTemplate.ServiceType.lanShare;
        service.printerType = 1;
        service.printerUid = "127.0.0.1:" + printer.getLocalPort();
        // Saved before the server starts; the tests later use service.uuid to address this
        // template through /write and /available.
        T2bTemplate.dao.save(service);
        server.startHttpServer(0);
        base = "http://127.0.0.1:" + server.getActiveHttpPort();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        T2bTemplate.dao.delete(service);
        printer.close();
    }

    @Test
    void writePrintsToTheServicePrinter() throws Exception {
        // Connection ttb with the template's uuid sends the data to that template's printer.
        String body = "{\"device\":{\"connection\":\"ttb\",\"uid\":\"" + service.uuid + "\"},\"data\":\"^XA^FDweb^FS^XZ\"}";
        JSONObject res = new JSONObject(call("POST", base + "/write", body));
        assertTrue(res.getBoolean("result"), res.toString());
        // trim lets the check ignore any whitespace around the job.
        assertEquals("^XA^FDweb^FS^XZ", received().trim());
    }

    @Test
    void rawBytesOnThePortArePrintedByLanShareServices() throws Exception {
        try (Socket s = new Socket("127.0.0.1", server.getActiveHttpPort())) {
            // Plain label bytes, not an HTTP request, sent straight to the HTTP port.
            s.getOutputStream().write("^XA^FDraw^FS^XZ".getBytes());
            // Half-closing the output marks the end of the job while the input stays open to wait
            // for the server's close.
            s.shutdownOutput();
            s.getInputStream().read(); // the server closes after printing
        }
        assertEquals("^XA^FDraw^FS^XZ", received().trim());
    }

    @Test
    void availableAndDefaultListPrintersAndServices() throws Exception {
        String available = call("GET", base + "/available", null);
        // This substring check depends on the JSON being written with a space after the colon.
        assertTrue(available.contains("\"uid\": \"" + service.uuid + "\""), available);
        JSONObject def = new JSONObject(call("GET", base + "/default", null));
        // The expected default is the system's default print queue when there is one, otherwise
        // the first saved template's uuid, so the expectation follows the machine running the
        // test.
        String expected = PrintServiceLookup.lookupDefaultPrintService() != null
                ? PrintServiceLookup.lookupDefaultPrintService().getName() : T2bTemplate.dao.first().uuid;
        assertEquals(expected, def.getString("uid"));
        // /config lists zpl as the first conversion target for png.
        assertEquals("zpl", new JSONObject(call("GET", base + "/config", null))
                .getJSONObject("application").getJSONObject("supportedConversions").getJSONArray("png").get(0));
    }

    @Test
    void textIsSentAsUtf8AndFilesOnlyFromThePublicDirectory() throws Exception {
        // %C3%A9 is the UTF-8 percent-encoding of é. The reply must echo it back decoded, in the
        // JSON name field.
        assertTrue(call("GET", base + "/?name=caf%C3%A9", null).contains("\"name\": \"caf\u00e9\""));

        File pub = new File(HOME, "public");
        pub.mkdirs();
        Files.writeString(new File(pub, "page.txt").toPath(), "inside");
        Files.writeString(new File(HOME, "other.txt").toPath(), "outside");
        // the print API has no public directory: it serves no file
        assertEquals(404, ((HttpURLConnection) new URL(base + new File(HOME, "other.txt").toURI().getPath()).openConnection()).getResponseCode());
        // A bare HttpServer with publicHtml set serves files from that folder; port 0 again picks
        // a free port.
        HttpServer files = new HttpServer();
        files.publicHtml = pub;
        files.start(0);
        try {
            String url = "http://127.0.0.1:" + files.getServerSocketListener().getLocalPort();
            assertEquals("inside", call("GET", url + "/page.txt", null));
            // %2e%2e is an encoded .., so this asks for other.txt one level above the public
            // folder. The 404 shows the request does not leave that folder.
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/%2e%2e/other.txt").openConnection();
            assertEquals(404, c.getResponseCode());
        } finally {
            files.stop();
        }
    }

    @Test
    void convertTurnsAnImageOrEachPdfPageIntoZpl() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 16 x 8 one-bit image, converted with action store and not printed.
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_BINARY), "png", png);
        JSONObject res = convert("{\"options\":{\"action\":\"store\"}}", "image/png", png.toByteArray());
        assertEquals(16, res.getInt("width"));
        assertTrue(res.getString("data").startsWith("^XA"), res.toString());

        // a two-page PDF gives one label a page, printed on the network printer
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(new PDRectangle(300, 200)));
            doc.addPage(new PDPage(new PDRectangle(300, 200)));
            doc.save(pdf);
        }
        res = convert("{\"options\":{\"action\":\"print\"},\"device\":{\"connection\":\"network\",\"uid\":\"127.0.0.1:"
                + printer.getLocalPort() + "\"}}", "application/pdf", pdf.toByteArray());
        // Worked number: the 300-point page width at 4 dots a point gives 1200.
        assertEquals(1200, res.getInt("width")); // rendered as a PDF service renders it, 4 dots a point
        // The lookbehind splits after each ^XZ and keeps it in the piece. Split drops the empty
        // piece after the final ^XZ, so two labels give two strings.
        String[] labels = res.getString("data").trim().split("(?<=\\^XZ)");
        assertEquals(2, labels.length);
        for (String label : labels) {
            assertTrue(label.trim().startsWith("^XA") && label.contains("^GFA"));
            // Each label reaches the printer as its own connection, read here in order.
            assertEquals(label.trim(), received().trim());
        }
    }

    /**
     * Builds a multipart/form-data body by hand with boundary B: a json field, then a blob file
     * part with the given content type, closed by --B--. The blob is written as raw bytes so
     * binary data passes unchanged.
     */
    static JSONObject convert(String json, String type, byte[] blob) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json + "\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"blob\"; filename=\"blob\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes());
        body.write(blob);
        body.write("\r\n--B--\r\n".getBytes());
        return new JSONObject(call("POST", base + "/convert", "multipart/form-data; boundary=B", body.toByteArray()));
    }

    @Test
    void httpsOnTheSecondPort() throws Exception {
        int port;
        // Opening and closing a socket on port 0 finds a port that was free a moment ago, for a
        // server started on a fixed port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        WebPrintServer secure = new WebPrintServer();
        secure.startHttpsServer(port);
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            // The empty checks accept whatever certificate the server presents, and the hostname
            // verifier below accepts any host. This lets the client connect with a certificate
            // that no local trust store holds.
            ssl.init(null, new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] c, String a) { }
                public void checkServerTrusted(X509Certificate[] c, String a) { }
                public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            } }, null);
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/config").openConnection();
            c.setSSLSocketFactory(ssl.getSocketFactory());
            c.setHostnameVerifier((h, s) -> true);
            assertEquals(200, c.getResponseCode());
            assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"apiLevel\": 4"));
        } finally {
            secure.stop();
        }
    }

    @Test
    void writeErrors() throws Exception {
        // unsupported connection and unknown service: result false with the reason
        JSONObject bt = new JSONObject(call("POST", base + "/write", "{\"device\":{\"connection\":\"bluetooth\",\"uid\":\"x\"},\"data\":\"a\"}"));
        assertFalse(bt.getBoolean("result"));
        assertEquals("Bluetooth connection not support", bt.getString("error"));
        JSONObject none = new JSONObject(call("POST", base + "/write", "{\"device\":{\"connection\":\"ttb\",\"uid\":\"nope\"},\"data\":\"a\"}"));
        assertEquals("Specified printer could not be found.", none.getString("error"));

        // a printer that refuses the connection is reported on the error event (activity log)
        int closed;
        // The port was free and is now closed, so a connection to it is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        List<String> errors = new ArrayList<>();
        Events.registerError(e -> errors.add(e.getValue().getMessage()));
        call("POST", base + "/write", "{\"device\":{\"connection\":\"network\",\"uid\":\"127.0.0.1:" + closed + "\"},\"data\":\"a\"}");
        SwingUtilities.invokeAndWait(() -> { }); // events are delivered on the Swing thread
        assertTrue(errors.stream().anyMatch(m -> m.contains("Could not connect to the printer")), errors.toString());
    }

    static String received() throws Exception {
        // A five-second accept timeout makes a job that never comes fail with an exception instead
        // of hanging the test.
        printer.setSoTimeout(5000);
        // One accepted connection is one job; readAllBytes waits until the server closes it.
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String call(String method, String url, String body) throws Exception {
        // Text bodies are sent as UTF-8 text/plain, and a null body means a request with no body
        // at all.
        return call(method, url, "text/plain", body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    static String call(String method, String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Only a request that has a body turns on output and sets Content-Type.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws on error statuses such as 404, which is why the 404 checks read
        // getResponseCode directly instead of going through call.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
