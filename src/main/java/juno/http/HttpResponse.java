/*
 * Holds the status, headers and body stream of one response. readBytes and readString consume the
 * stream, so a second read sees nothing more, and close() releases the stream.
 */
package juno.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpResponse implements Closeable
{
	public final HttpRequest request;
	public final int code;
	public final Headers headers;
	public final InputStream body;

	public HttpResponse(HttpRequest request, int code, Headers headers, InputStream body)
	{
		this.request = request;
		this.code = code;
		this.headers = headers;
		this.body = body;
	}

	public boolean isSuccessful()
	{
		// Only 2xx counts as success, so redirects such as 301 or 304 are treated as failures.
		return code >= 200 && code < 300;
	}

	public byte[] readBytes() throws IOException
	{
		return body.readAllBytes();
	}

	/** Reads the body with the charset of the Content-Type, UTF-8 by default. */
	public String readString() throws IOException
	{
		Charset charset = StandardCharsets.UTF_8;
		String type = headers.getContentType();
		// Searches for charset= without regard to case: for text/html; Charset="ISO-8859-1"; x=y
		// the text after it is cut at ';', unquoted and trimmed to ISO-8859-1; an unknown name
		// throws.
		int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
		if (i >= 0)
			charset = Charset.forName(type.substring(i + 8).split(";")[0].replace("\"", "").trim());
		return new String(readBytes(), charset);
	}

	@Override
	public void close() throws IOException
	{
		body.close();
	}
}
