/*
 * Turns a String into a UTF-8 text/plain request body; the charset in the type matches the
 * encoding that RequestBody.create uses.
 */
package juno.http.convert.generic;

import juno.http.RequestBody;
import juno.http.convert.RequestBodyConverter;

public class StringRequestBodyConverter implements RequestBodyConverter<String>
{
	public static final StringRequestBodyConverter INSTANCE = new StringRequestBodyConverter();

	@Override
	public RequestBody convert(String value)
	{
		return RequestBody.create("text/plain; charset=UTF-8", value);
	}
}
