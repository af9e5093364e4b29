/*
 * Central sender for requests. execute converts the response at once, while createAsync defers the
 * work into an HttpCall. Both paths end in send(), which adds the Authorization header, logs when
 * debug is on, and delegates the request to the stack.
 */
package juno.http;

import juno.http.auth.Authorization;
import juno.http.convert.ResponseBodyConverter;

/** Sends requests through a stack, adding the Authorization header. */
public class HttpClient
{
	private final HttpURLConnectionStack stack;
	private Authorization authorization;
	private boolean debug;

	public HttpClient()
	{
		this(new HttpURLConnectionStack());
	}

	public HttpClient(HttpURLConnectionStack stack)
	{
		this.stack = stack;
	}

	public HttpClient setAuthorization(Authorization authorization)
	{
		this.authorization = authorization;
		return this;
	}

	public HttpClient setDebug(boolean debug)
	{
		this.debug = debug;
		return this;
	}

	public <T> T execute(HttpRequest request, Class<T> type) throws Exception
	{
		return HttpRequest.convert(send(request), HttpRequest.converter(type));
	}

	public <T> HttpCall<T> createAsync(HttpRequest request, Class<T> type)
	{
		return new HttpCall<>(this, request, HttpRequest.converter(type));
	}

	public <T> HttpCall<T> createAsync(HttpRequest request, ResponseBodyConverter<T> converter)
	{
		return new HttpCall<>(this, request, converter);
	}

	HttpResponse send(HttpRequest request) throws Exception
	{
		// The header is added to the request object itself, and a fresh value is generated on each
		// send; with TokenAuthorization this may run a token refresh.
		if (authorization != null)
			request.addHeader("Authorization", authorization.generateAuthHeader());
		if (debug)
			System.out.println("HttpClient " + request.method + " " + request.url);
		// Non-2xx responses are returned here as well; execute and HttpCall reject them later in
		// HttpRequest.convert.
		HttpResponse response = stack.execute(request);
		if (debug)
			System.out.println("HttpClient " + response.code + " " + request.url);
		return response;
	}
}
