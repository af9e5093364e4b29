/*
 * Decodes the whole body as text with the charset named in Content-Type, or with UTF-8 when none
 * is given.
 */
package juno.http.convert.generic;

import java.io.IOException;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

public class StringResponseBodyConverter implements ResponseBodyConverter<String>
{
	public static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

	@Override
	public String convert(HttpResponse response) throws IOException
	{
		return response.readString();
	}
}
