/*
 * Reads the whole response body into memory as a byte array; HttpRequest.convert closes the
 * response afterwards.
 */
package juno.http.convert.generic;

import java.io.IOException;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

public class BytesResponseBodyConverter implements ResponseBodyConverter<byte[]>
{
	public static final BytesResponseBodyConverter INSTANCE = new BytesResponseBodyConverter();

	@Override
	public byte[] convert(HttpResponse response) throws IOException
	{
		return response.readBytes();
	}
}
