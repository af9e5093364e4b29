/*
 * Maps a few built-in Java types to body converters. Classes are matched exactly with ==, so
 * subclasses and any other type get null, and callers must handle a null converter.
 */
package juno.http.convert.generic;

import java.io.File;

import juno.http.HttpResponse;
import juno.http.convert.ConverterFactory;
import juno.http.convert.RequestBodyConverter;
import juno.http.convert.ResponseBodyConverter;

public class GenericConverterFactory implements ConverterFactory
{
	@SuppressWarnings("unchecked")
	@Override
	public <V> RequestBodyConverter<V> requestBodyConverter(final Class<V> type)
	{
		// String is the only request type; the shared instance is cast to the caller's type.
		if (type == String.class)
			return (RequestBodyConverter<V>) StringRequestBodyConverter.INSTANCE;
		else
			return null;
	}
	@SuppressWarnings("unchecked")
	@Override
	public <V> ResponseBodyConverter<V> responseBodyConverter(final Class<V> type)
	{
		// File gets a new converter on each call because it is configured through setDir and
		// setName; the other types reuse single instances.
		if (type == byte[].class)
			return (ResponseBodyConverter<V>) BytesResponseBodyConverter.INSTANCE;
		else if (type == File.class)
			return (ResponseBodyConverter<V>) new FileResponseBodyConverter();
		else if (type == HttpResponse.class)
			return (ResponseBodyConverter<V>) SimpleResponseBodyConverter.INSTANCE;
		else if (type == String.class)
			return (ResponseBodyConverter<V>) StringResponseBodyConverter.INSTANCE;
		else
			return null;
	}
}
