/*
 * Builds an HTTP/1.1 response and serializes it as a status line, one line per header, a blank
 * line and an optional body. A caller creates it with a status code and fills the body through
 * setContent or a helper such as json, text, html, stream or resourse. It then adds headers and
 * calls writeTo on the socket stream. Each body setter records Content-Length from the UTF-8 byte
 * count at that moment, so the body has to be set before the response is written. Static factories
 * produce escaped HTML error pages for 404 and 500.
 */
package text2barcode.modules.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseIO {
    public final int code;
    public final String status;
    public final Headers headers;
    /**
     * Body text; when it is null or empty, writeTo and toString emit nothing after the blank line
     * that ends the headers.
     */
    public String result;

    public HttpResponseIO(
            int code,
            Headers headers) {
        this.code = code;
        this.status = getStatusMessage(code);
        this.headers = headers;
    }

    public HttpResponseIO(int code) {
        this(code, new Headers());
    }

    public HttpResponseIO setContent(String data) {
        this.result = data;
        // Content-Length counts UTF-8 bytes, not chars: the one-char string é is two bytes, so it
        // gets a length of 2.
        this.header("Content-Length", result.getBytes(StandardCharsets.UTF_8).length);
        return this;
    }

    public HttpResponseIO setContent(String data, String contentType) {
        setContent(data);
        this.header("Content-Type", contentType);
        return this;
    }

    public HttpResponseIO json(JSONObject json) throws JSONException {
        // toString(1) indents nested values by one space per level, and that whitespace is counted
        // in Content-Length.
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    @SuppressWarnings("rawtypes")
    public HttpResponseIO json(Map map) throws JSONException {
        return json(new JSONObject(map));
    }

    public HttpResponseIO json(JSONArray json) throws JSONException {
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Echoes the parsed request back as JSON: request line parts, headers, params, files, body
     * data and the socket endpoints. Headers are flattened into one object, so when a header name
     * repeats, the later value replaces the earlier one.
     */
    public HttpResponseIO json(HttpRequestIO request) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", request.id);
        json.put("requestLine", request.requestLine);
        json.put("method", request.method);
        json.put("uri", request.uri);
        json.put("version", request.version);
        JSONObject h = new JSONObject();
        for(int i=0; i<request.headers.size(); i++)
            h.put(request.headers.getName(i), request.headers.getValue(i));
        json.put("headers", h);
        json.put("params", request.params);
        json.put("files", request.files);
        json.put("data", request.data);

        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", request.remoteAddress);
        socket.put("remotePort", request.remotePort);
        socket.put("localAddress", request.localAddress);
        socket.put("localPort", request.localPort);
        json.put("socket", socket);

        return json(json);
    }

    public HttpResponseIO text(String text) {
        return setContent(text, "text/plain; charset=UTF-8");
    }

    public HttpResponseIO html(String html) {
        return setContent(html, "text/html; charset=UTF-8");
    }

    public HttpResponseIO stream(InputStream res, String type) throws Exception {
        // The whole stream is read into a string before the length is computed, so the full body
        // is held in memory.
        String data = IOUtils.readString(res);
        return setContent(data, type);
    }

    public HttpResponseIO stream(InputStream res) throws Exception {
        return stream(res, "text/html; charset=UTF-8");
    }

    public HttpResponseIO resourse(String res, String type) throws Exception {
        // getSystemResource returns null for a name not on the class path, and openStream then
        // throws NullPointerException.
        URL src = ClassLoader.getSystemResource(res);
        return stream(src.openStream(), type);
    }

    public HttpResponseIO resourse(String res) throws Exception {
        return resourse(res, "text/html; charset=UTF-8");
    }

    public HttpResponseIO header(String key, Object value) {
        this.headers.add(key, value.toString());
        return this;
    }

    public HttpResponseIO header(String header) {
        this.headers.add(header);
        return this;
    }

    public static void write(DataOutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeLine(DataOutputStream out, String value) throws IOException {
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    public void writeTo(OutputStream out) throws IOException {
        DataOutputStream dos = new DataOutputStream(out);
        writeLine(dos, "HTTP/1.1 " + this.code + " " + this.status);
        for(int i = 0; i < this.headers.size(); i++) {
            write(dos, this.headers.getName(i));
            write(dos, ": ");
            write(dos, this.headers.getValue(i));
            writeLine(dos);
        }
        out.flush();
        // This empty line ends the header block; the body follows it only when result is
        // non-empty.
        writeLine(dos);
        if(Strings.isNotEmpty(this.result)) write(dos, this.result);
        out.flush();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces the same text that writeTo sends, so a response can be logged or compared as a
        // string.
        sb.append("HTTP/1.1 ").append(this.code).append(" ").append(this.status).append("\n");
        for(int i= 0; i< this.headers.size(); i++) {
            sb.append(this.headers.getName(i))
                    .append(": ")
                    .append(this.headers.getValue(i))
                    .append("\n");
        }
        sb.append("\n");
        if(Strings.isNotEmpty(this.result)) sb.append(this.result);
        return sb.toString();
    }

    public static HttpResponseIO internalError(String message) {
        // The message is escaped so text from an exception cannot add markup to the error page.
        return new HttpResponseIO(500).html("<html><p>Server Error: " + escapeHtml(message) + "</p></html>");
    }

    public static HttpResponseIO notFound(String detail) {
        return new HttpResponseIO(404).html("<html><p>Not Found: " + escapeHtml(detail) + "</p></html>");
    }

    public static HttpResponseIO notFound() {
        return notFound("404");
    }

    // Escapes text placed into generated HTML pages.
    private static String escapeHtml(String str) {
        // A null message stays null, so string concatenation puts the word null into the page.
        if (str == null) return null;
        // Ampersand is replaced first; doing it later would turn the &lt; already produced into
        // &amp;lt;. Example: <b> becomes &lt;b&gt;.
        return str.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * Only the listed codes map to reason phrases; any other, such as 302, gives the status line
     * HTTP/1.1 302 Unknown Status.
     */
    private static String getStatusMessage(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 201:
                return "Created";
            case 204:
                return "No Content";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            case 503:
                return "Service Unavailable";
            default:
                return "Unknown Status";
        }
    }
}
