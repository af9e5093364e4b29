/*
 * Parses one HTTP/1.0 or 1.1 request from a stream into public fields. parseRequest reads the
 * request line, which splits into method, path and query parameters. It then reads headers up to a
 * blank line, then a body limited to Content-Length. The body is decoded by content type into
 * params, files or raw data. Query parameters go in first and form fields are added after, so a
 * body field replaces a query value with the same name.
 */
package text2barcode.modules.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.apache.commons.io.input.BoundedInputStream;

public class HttpRequestIO {
    public final String id = UUID.randomUUID().toString();
    public String remoteAddress;
    public int remotePort;
    public String localAddress;
    public int localPort;
    public String requestLine;
    public String method;
    public String uri;
    public String version;
    public final Headers headers = new Headers();
    /**
     * Insertion order is kept; a repeated name keeps its first position but takes the last value.
     */
    public Map<String, String> params = new LinkedHashMap<String, String>();
    public Map<String, Part> files = new LinkedHashMap<String, Part>();
    public String data;
    private boolean _isFormUrlEncoded;
    private boolean _isMultipart;

    public void setSocketInfo(Socket socket) {
        InetSocketAddress iRemoteAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
        // An unconnected socket has no address, so the fields stay unset.
        if (iRemoteAddress != null) {
            InetAddress addr = iRemoteAddress.getAddress();
            this.remoteAddress = addr.getHostAddress();
            this.remotePort = iRemoteAddress.getPort();
        }

        InetSocketAddress iLocalAddress = (InetSocketAddress) socket.getLocalSocketAddress();
        if (iLocalAddress != null) {
            InetAddress addr = iLocalAddress.getAddress();
            this.localAddress = addr.getHostAddress();
            this.localPort = iLocalAddress.getPort();
        }
    }

    public boolean parseRequest(InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        // DataInputStream adds no buffering, so once the headers are read the raw stream sits at
        // the first body byte, which is why the body is read from in.
        String firstLine = dis.readLine();
        if (firstLine == null) return false;

        // A line such as "GET / HTTP/2" is rejected, and nothing is parsed.
        if (!firstLine.endsWith("HTTP/1.1") && !firstLine.endsWith("HTTP/1.0")) {
            return false;
        }

        setRequestLine(firstLine);
        parseHeaders(dis);

        long contentLength = this.headers.getContentLength();
        // With no Content-Length or a zero one, the body is left unread; a length of 27 lets at
        // most 27 bytes through, so later bytes on the socket are not consumed.
        if (contentLength > 0) {
            this.parseInputData(new BoundedInputStream(in, contentLength));
        }

        return true;
    }

    public HttpRequestIO addParams(String input) {
        String[] nameAndValues = input.split("&");
        for (String nameAndValue : nameAndValues) {
            // The limit of 2 keeps later "=" in the value, so "a=b=c" gives a = "b=c"; an empty
            // input stores an empty name with an empty value.
            String[] split = nameAndValue.split("=", 2);
            // a parameter without "=" gets an empty value
            params.put(URLDecoder.decode(split[0]), split.length > 1 ? URLDecoder.decode(split[1]) : "");
        }
        return this;
    }

    public HttpRequestIO setParams(String input) {
        params.clear();
        addParams(input);
        return this;
    }

    public HttpRequestIO setMethod(String line) {
        if (Strings.isEmpty(line)) return this;
        method = line.toUpperCase();
        return this;
    }

    public HttpRequestIO setUri(String line) {
        if (Strings.isEmpty(line)) return this;
        int i = line.indexOf('?');
        // The query splits off only when "?" is not the first character, so "/print?id=7&n=2"
        // gives uri "/print" and params id=7 and n=2, replacing any earlier params.
        if (i > 0) {
            uri = line.substring(0, i);
            setParams(line.substring(i + 1, line.length()));
        } else {
            uri = line;
        }
        return this;
    }

    public HttpRequestIO setRequestLine(String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }

        requestLine = line;
        // For "GET /a?b=1 HTTP/1.1", first is 3 so the method is GET, last is 10, the uri part is
        // "/a?b=1" and the version is "1.1".
        int first = line.indexOf(" ");
        if (first > 0) {
            setMethod(line.substring(0, first));
        }

        int last = line.lastIndexOf(" HTTP/");
        if (last > 0) {
            setUri(line.substring(first + 1, last));
            version = line.substring(last + 6, line.length());
        }

        return this;
    }

    public HttpRequestIO parseHeaders(DataInputStream dis) throws IOException {
        getHeaders(dis, headers);
        return this;
    }

    public boolean requiresRequestBody() {
        if (Strings.isEmpty(method)) {
            return false;
        }
        // Only these methods get body parsing; a body sent with GET is ignored.
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }

    public void parseInputData(InputStream content) throws IOException {
        if (!this.requiresRequestBody()) {
            return;
        }

        String contentType = this.headers.getContentType();
        if (Strings.isEmpty(contentType)) {
            return;
        }

        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            this.parseFormUrlencoded(content, contentType);
        } else if (contentType.startsWith("multipart/form-data")) {
            this.parseMultipart(content, contentType);
        } else {
            this.parseRawData(content, contentType);
        }
    }

    public HttpRequestIO parseRawData(InputStream content, String contentType) throws IOException {
        // For "text/plain; charset=UTF-8" this yields "UTF-8"; without a charset the reader's
        // default is used.
        String charset = subStr(contentType, "charset=", ";");
        if (charset != null) {
            data = IOUtils.readString(content, charset);
        } else {
            data = IOUtils.readString(content);
        }
        return this;
    }

    public void parseFormUrlencoded(InputStream content, String contentType) throws IOException {
        String charset = subStr(contentType, "charset=", ";");
        if (charset != null) {
            addParams(IOUtils.readString(content, charset));
        } else {
            addParams(IOUtils.readString(content));
        }
        // The flag is set even when the body held no fields.
        _isFormUrlEncoded = true;
    }

    public void parseMultipart(InputStream content, String contentType) throws IOException {
        String boundary = subStr(contentType, "boundary=", ";");
        // Without a boundary no parts are read, yet the request is still flagged as multipart
        // below.
        if (boundary != null) {
            List<Part> list = Part.parseParts(content, boundary);
            for (Part part : list) {
                String disposition = part.headers.getContentDisposition();
                // A part without a Content-Type counts as text, so it lands in params rather than
                // files.
                String type = part.headers.getValue("Content-Type", "text/plain");
                // For a disposition such as form-data; name="doc"; filename="a.pdf", this takes
                // "doc" as the key.
                String name = subStr(disposition, "name=\"", "\"");
                if (type.contains("text/")) {
                    String charset = subStr(type, "charset=", ";");
                    if (charset != null) {
                        params.put(name, part.contentAsString(charset));
                    } else {
                        params.put(name, part.contentAsString());
                    }
                } else {
                    files.put(name, part);
                }
            }
        }
        _isMultipart = true;
    }

    public boolean isMultipart() {
        return _isMultipart;
    }

    public boolean isFormUrlEncoded() {
        return _isFormUrlEncoded;
    }

    public String data() {
        return data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(" ").append(uri).append("\n");
        sb.append("Params: ").append(params).append("\n");
        sb.append("Files: ").append(files).append("\n");
        sb.append("Data: ").append(data).append("\n");
        sb.append(headers);
        sb.append("");
        return sb.toString();
    }

    public static String subStr(String str, String start, String end) {
        // str must be non-null; only the first match of start is used, and a missing end runs to
        // the string's end, so "multipart/form-data; boundary=xyz" with "boundary=" gives "xyz".
        int beginIndex = str.indexOf(start);
        if (beginIndex == -1) {
            return null;
        }

        beginIndex = beginIndex + start.length();
        int endIndex = str.indexOf(end, beginIndex);
        if (endIndex == -1) {
            endIndex = str.length();
        }
        return str.substring(beginIndex, endIndex);
    }

    public static void getHeaders(DataInputStream dis, Headers headers) throws IOException {
        String line = dis.readLine();
        while (line != null && !line.isEmpty()) {
            // The split removes the colon and the spaces after it, and the limit keeps later
            // colons, so "Host: a:8080" gives Host with value "a:8080"; reading stops at a blank
            // line or end of stream.
            String[] items = line.split(":\\s*", 2);
            if (items.length == 1) throw new IOException("No key value pair in \n\t" + line);

            headers.add(items[0], items[1]);
            line = dis.readLine();
        }
    }

}
