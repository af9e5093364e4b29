/*
 * Pairs a content type with fixed bytes for a request body; create encodes text as UTF-8, and
 * subclasses such as FormBody override bytes() and pass null content.
 */
package juno.http;

import java.nio.charset.StandardCharsets;

public class RequestBody
{
	public final String contentType;
	private final byte[] content;

	public RequestBody(String contentType, byte[] content)
	{
		this.contentType = contentType;
		this.content = content;
	}

	public static RequestBody create(String mediaType, String content)
	{
		return new RequestBody(mediaType, content.getBytes(StandardCharsets.UTF_8));
	}

	/** The bytes sent as the request body. */
	public byte[] bytes()
	{
		return content;
	}
}
