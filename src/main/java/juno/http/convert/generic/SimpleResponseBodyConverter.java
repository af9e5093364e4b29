package juno.http.convert.generic;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

/** Returns the open response itself; the caller closes it. */
public class SimpleResponseBodyConverter implements ResponseBodyConverter<HttpResponse>
{
	public static final SimpleResponseBodyConverter INSTANCE = new SimpleResponseBodyConverter();

	@Override
	public HttpResponse convert(HttpResponse response)
	{
		return response;
	}
}
