/*
 * Stand-in for the vendor's servers that Text2 Barcode and PDF Label CUT call, to run both programs offline.
 * JDK only, from the project root: java stubs/VendorStub.java [port]   (default 8089, bound to 127.0.0.1).
 * The programs reach it with -Dvendor.url=http://127.0.0.1:8089 (it replaces the scheme and host of every vendor URL).
 *
 * - Portals https://portal.example/ (text2barcode PortalApi) and https://portal-back.vendor.example/ (zaldetra PortalApi):
 *   POST auth/login, GET api/location, POST api/average, POST licenses/activate|verify|deactivate|demo (always refused),
 *   POST marketings/banners (data/banners.json), GET stores/get/{countryIso} (data/stores.json), images GET img/{name}.
 * - Templates https://templates.example/ and https://templatesback.vendor.example/: POST users/login,
 *   GET templates/download/Text2 Barcode | PDF Label Cut: zip of data/templates/ (without the .ttb files for PDF Label Cut).
 * - Payments https://payments.vendor.example/ (zaldetra PaymentsApi): POST api/auth/login,
 *   POST api/activar (unpaid), api/desactivar (404), api/validar-demo (403): always refused.
 * - free.json of https://vendor.example/text2barcode/ and https://portal.example/ (zaldetra).
 * - Labelary ZPL renderer http://api.labelary.com/ (zaldetra ZplViewer): POST v1/printers/{n}dpmm/labels/{w}x{h}/[{index}/]
 *   answers a blank PNG of the label, or a PDF with one blank page per ^XA...^XZ label; header X-Total-Count.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class VendorStub {
    static final Path DATA = Path.of("stubs", "data");
    static final Pattern ZPL = Pattern.compile("/v1/printers/(\\d+)dpmm/labels/([\\d.]+)x([\\d.]+)/+(?:(\\d+)/*)?");
    static final Pattern LABEL = Pattern.compile("(?is)\\^XA.*?\\^XZ"), PRINTS = Pattern.compile("(?i)\\^(FD|FV|G[BCDEF]|XG)");
    static Map<String, byte[]> packs;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        packs = Map.of("Text2 Barcode", zip(true), "PDF Label Cut", zip(false));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", VendorStub::handle);
        server.start();
        System.out.println("VendorStub listening on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), route = ex.getRequestMethod() + " " + path;
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        String out;
        Matcher zpl = ZPL.matcher(path);
        try {
            if (!path.endsWith("/login") && !path.endsWith("free.json") && !path.startsWith("/img/") && !path.startsWith("/v1/")
                    && ex.getRequestHeaders().getFirst("Authorization") == null) {
                code = 401;
                out = "{\"status\":\"error\",\"message\":\"Unauthenticated.\"}";
            } else if (route.startsWith("POST ") && zpl.matches()) {
                render(ex, zpl, new String(body, StandardCharsets.UTF_8));
                return;
            } else if (route.startsWith("GET /img/") && path.matches("/img/[\\w.-]+") && Files.isRegularFile(DATA.resolve(path.substring(1)))) {
                send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve(path.substring(1))));
                return;
            } else if (route.startsWith("GET /templates/download/") && packs.containsKey(path.substring(20))) {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(20) + ".zip\"");
                send(ex, 200, "application/zip", packs.get(path.substring(20)));
                return;
            } else if (route.startsWith("GET /stores/get/")) {
                out = "{\"url\":\"" + base + "img/\",\"message\":" + data("stores.json") + "}";
            } else {
                switch (route) {
                    case "POST /auth/login":
                    case "POST /users/login":
                        out = "{\"token\":\"" + jwt() + "\"}";
                        break;
                    case "POST /api/auth/login":
                        out = "{\"token_type\":\"Bearer\",\"access_token\":\"" + jwt() + "\",\"expires_in\":3600}";
                        break;
                    case "GET /api/location":
                        out = "{\"country\":\"Mexico\",\"countryIso\":\"MX\",\"region\":\"Jalisco\",\"regionIso\":\"JAL\"}";
                        break;
                    case "POST /api/average":
                        out = "{\"status\":\"success\",\"message\":\"saved\"}";
                        break;
                    case "POST /licenses/activate":
                        out = "{\"response\":false,\"message\":\"License not valid: it has not been paid or does not exist.\"}";
                        break;
                    case "POST /licenses/verify":
                        out = "{\"activate\":false,\"message\":\"License not valid.\"}";
                        break;
                    case "POST /licenses/deactivate":
                        code = 404;
                        out = "{\"status\":\"error\",\"message\":\"License not found.\"}";
                        break;
                    case "POST /licenses/demo":
                        out = "{\"status\":\"error\",\"message\":\"The trial is not available for this device.\"}";
                        break;
                    case "POST /marketings/banners":
                        out = "{\"url\":\"" + base + "img/\",\"message\":[{\"Markpayment\":{\"Freemium\":" + data("banners.json") + "}}]}";
                        break;
                    case "POST /api/activar":
                        out = "{\"response\":false,\"message\":\"The license has not been paid.\"}";
                        break;
                    case "POST /api/desactivar":
                        code = 404;
                        out = "{\"message\":\"License not found.\"}";
                        break;
                    case "POST /api/validar-demo":
                        code = 403;
                        out = "{\"message\":\"The trial is not available for this device.\"}";
                        break;
                    case "GET /free.json":
                    case "GET /text2barcode/free.json":
                        out = "{\"printLimit\":5,\"templatesLimit\":3,\"secsWaitingHideAds\":10}";
                        break;
                    default:
                        code = 404;
                        out = "{\"status\":\"error\",\"message\":\"Not found.\"}";
                }
            }
        } catch (Exception e) {
            code = 500;
            out = "{\"status\":\"error\",\"message\":\"" + e + "\"}";
        }
        send(ex, code, "application/json", out.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static String data(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    static String jwt() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"sub\":\"stub\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        // The third part is a fixed string, not the HMAC-SHA256 of header and payload that the
        // HS256 header declares, so a client that checked the signature would reject this token.
        return b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "." + b64.encodeToString(payload.getBytes()) + ".c3R1Yg";
    }

    // Labelary: size in inches up to 15, at most 50 labels, index 0-based, X-Rotation 90/270 turns the label.
    // A ^XA...^XZ block with nothing to print (a set-up block such as ZplText's default prefix) is no label.
    static void render(HttpExchange ex, Matcher m, String zpl) throws IOException {
        int dpmm = Integer.parseInt(m.group(1));
        int count = (int) LABEL.matcher(zpl).results().filter(r -> PRINTS.matcher(r.group()).find()).count();
        float w = Float.parseFloat(m.group(2)), h = Float.parseFloat(m.group(3));
        Integer index = m.group(4) == null ? null : Integer.valueOf(m.group(4));
        String rotation = ex.getRequestHeaders().getFirst("X-Rotation"), accept = ex.getRequestHeaders().getFirst("Accept");
        if ("90".equals(rotation) || "270".equals(rotation)) {
            float t = w;
            w = h;
            h = t;
        }
        ex.getResponseHeaders().add("X-Total-Count", String.valueOf(count));
        if (w < 0.001f || h < 0.001f || w > 15 || h > 15 || dpmm < 1) {
            send(ex, 400, "text/plain", "ERROR: Invalid label size".getBytes());
        } else if (count > 50) {
            send(ex, 413, "text/plain", "ERROR: Maximum label count (50) exceeded".getBytes());
        } else if (index != null && index >= count) {
            send(ex, 404, "text/plain", "ERROR: Label index out of bounds".getBytes());
        } else if (count == 0) {
            send(ex, 200, "text/plain", new byte[0]);
        } else if (accept != null && accept.contains("image/png")) {
            byte[] bw = {-1, 0};
            // Unlike Labelary, which draws the ZPL, this answers an all-white image of the label
            // size. The fresh binary image is all index 0, which bw maps to white. A 4 × 6 inch
            // label at 8 dpmm gives round(4 × 25.4 × 8) = 813 by 1219 pixels.
            BufferedImage img = new BufferedImage(Math.round(w * 25.4f * dpmm), Math.round(h * 25.4f * dpmm),
                    BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, bw, bw, bw));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            // The pages are blank, unlike Labelary's rendered labels, and sized in points at 72
            // per inch, so a 4 × 6 label gives 288 by 432. There is one page per label, or a
            // single page when an index is given.
            send(ex, 200, "application/pdf", pdf(index == null ? count : 1, w * 72, h * 72));
        }
    }

    // Minimal PDF: catalog, page tree and blank pages of w x h points, with the cross-reference table.
    static byte[] pdf(int pages, float w, float h) {
        StringBuilder s = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder(), kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        List<String> objs = new java.util.ArrayList<>(List.of("<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>"));
        for (int i = 0; i < pages; i++) {
            objs.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<<>>>>");
        }
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", s.length()));
            s.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = s.length();
        s.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n").append(xref)
                .append("trailer\n<</Size ").append(objs.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // The template pack as the vendor serves it: one folder per group of templates.
    static byte[] zip(boolean withTtb) throws IOException {
        Path dir = DATA.resolve("templates");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : Files.walk(dir).skip(1).sorted().collect(Collectors.toList())) {
                String name = dir.relativize(f).toString().replace('\\', '/');
                if (Files.isDirectory(f)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else if (withTtb || !name.endsWith(".ttb")) {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(f, zip);
                }
            }
        }
        return bytes.toByteArray();
    }
}
