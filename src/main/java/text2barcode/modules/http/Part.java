/*
 * Holds one section of a multipart body as a header list plus its raw content bytes, and splits a
 * whole multipart stream into such sections. parseParts drives Apache Commons FileUpload's
 * MultipartStream: it skips the preamble, then for each boundary it reads the header block line by
 * line into headers and streams the body into content.
 */
package text2barcode.modules.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.http.Headers;
import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

public class Part {

    public final Headers headers = new Headers();
    public final ByteArrayOutputStream content = new ByteArrayOutputStream();

    /**
     * Decodes with the platform default charset; use the overload when the part declares another
     * charset.
     */
    public String contentAsString() {
        return content.toString();
    }

    public String contentAsString(String charset) throws IOException {
        return content.toString(charset);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    /**
     * Each call wraps a fresh copy, so several readers do not share a read position.
     */
    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        return "Part(\n" +
                "headers=" + headers.toString().trim() + ", \n" +
                "content=" + contentAsString() + "\n" +
                ")";
    }

    public static ArrayList<Part> parseParts(InputStream content, String boundary) throws IOException {
        ArrayList<Part> parts = new ArrayList<>();
        // boundary is turned into bytes with the default charset, and the resulting bytes must
        // match the delimiter in the body.
        MultipartStream multipartStream = new MultipartStream(content, boundary.getBytes());
        // skipPreamble returns false when no boundary is found, which yields an empty list.
        // readBoundary returns false after the closing delimiter.
        for (boolean nextPart = multipartStream.skipPreamble(); nextPart; nextPart = multipartStream.readBoundary()) {
            Part part = new Part();
            String headerText = multipartStream.readHeaders();
            // Header lines are CRLF separated; lines that are empty after trimming, such as the
            // trailing separator, are not added.
            String[] headerLines = headerText.split("\r\n");
            for (String header : headerLines) {
                header = Strings.trim(header);
                if (Strings.isNotEmpty(header)) {
                    part.headers.add(header);
                }
            }
            // Must come after readHeaders and before the next readBoundary, because
            // MultipartStream reads the stream strictly in that order.
            multipartStream.readBodyData(part.content);
            parts.add(part);
        }
        return parts;
    }

}
