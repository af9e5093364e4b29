/*
 * Translates an HttpRequest into one HttpURLConnection exchange: it copies the headers, writes the
 * body, then collects the status, the keyed headers and a readable stream into an HttpResponse.
 */
package juno.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends requests with java.net.HttpURLConnection; returns the response whatever its status code. */
public class HttpURLConnectionStack
{
	public HttpResponse execute(HttpRequest request) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
		conn.setRequestMethod(request.method);
		for (int i = 0; i < request.headers.size(); i++)
			conn.setRequestProperty(request.headers.getName(i), request.headers.getValue(i));
		if (request.body != null)
		{
			byte[] data = request.body.bytes();
			// A Content-Type the caller set wins; the body's own type is only a fallback.
			if (request.headers.getContentType() == null && request.body.contentType != null)
				conn.setRequestProperty("Content-Type", request.body.contentType);
			conn.setDoOutput(true);
			// Fixed-length mode sends a Content-Length equal to the body size and streams the body
			// without buffering it.
			conn.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(data);
			}
		}
		int code = conn.getResponseCode();
		Headers headers = new Headers();
		// Entries with a null key, such as the status line, are skipped; the loop stops at the
		// first index whose value is null.
		for (int i = 0; conn.getHeaderField(i) != null; i++)
			if (conn.getHeaderFieldKey(i) != null)
				headers.add(conn.getHeaderFieldKey(i), conn.getHeaderField(i));
		// Codes of 400 and above read from the error stream, which may be null; an empty stream is
		// substituted so callers can always read and close the body.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return new HttpResponse(request, code, headers, in != null ? in : new ByteArrayInputStream(new byte[0]));
	}
}
