package juno.http;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import juno.http.convert.ResponseBodyConverter;
import juno.http.convert.generic.GenericConverterFactory;

public class HttpRequest
{
	private static final GenericConverterFactory GENERIC = new GenericConverterFactory();

	public final String method;
	public final String url;
	public final RequestBody body;
	public Headers headers = new Headers();

	public HttpRequest(String method, String url)
	{
		this(method, url, null);
	}

	public HttpRequest(String method, String url, RequestBody body)
	{
		this.method = method;
		this.url = url;
		this.body = body;
	}

	public HttpRequest addHeader(String name, String value)
	{
		headers.add(name, value);
		return this;
	}

	public HttpRequest setHeaders(Headers headers)
	{
		this.headers = headers;
		return this;
	}

	/** Sends the request without authorization; the response is returned whatever its status code. */
	public HttpResponse execute() throws Exception
	{
		return new HttpURLConnectionStack().execute(this);
	}

	/** Sends the request and converts the body; throws an IOException when the status is not 2xx. */
	public <T> T execute(Class<T> type) throws Exception
	{
		return execute(converter(type));
	}

	public <T> T execute(ResponseBodyConverter<T> converter) throws Exception
	{
		return convert(execute(), converter);
	}

	@SuppressWarnings("unchecked")
	static <T> ResponseBodyConverter<T> converter(Class<T> type)
	{
		if (type == JSONObject.class)
			return r -> (T) new JSONObject(r.readString());
		if (type == JSONArray.class)
			return r -> (T) new JSONArray(r.readString());
		ResponseBodyConverter<T> converter = GENERIC.responseBodyConverter(type);
		if (converter == null)
			throw new IllegalArgumentException("No converter for " + type.getName());
		return converter;
	}

	/** Converts the body of a 2xx response and closes it, unless the result is the response itself. */
	static <T> T convert(HttpResponse response, ResponseBodyConverter<T> converter) throws Exception
	{
		T result = null;
		try
		{
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code + " " + response.request.url + "\n" + response.readString());
			return result = converter.convert(response);
		}
		finally
		{
			if (result != response)
				response.close();
		}
	}
}
