/*
 * A deferred request bound to an HttpClient and a converter; call() sends it, through the
 * interceptor if one is set, then converts the 2xx body.
 */
package juno.http;

import juno.concurrent.AbstractAsync;
import juno.http.convert.ResponseBodyConverter;

/** A cold asynchronous request of an HttpClient; starts with execute(...) or await(). */
public class HttpCall<T> extends AbstractAsync<T>
{
	private final HttpClient client;
	private final HttpRequest request;
	private final ResponseBodyConverter<T> converter;
	private Interceptor interceptor;

	HttpCall(HttpClient client, HttpRequest request, ResponseBodyConverter<T> converter)
	{
		this.client = client;
		this.request = request;
		this.converter = converter;
	}

	public HttpCall<T> setInterceptor(Interceptor interceptor)
	{
		this.interceptor = interceptor;
		return this;
	}

	@Override
	public T call() throws Exception
	{
		// The interceptor gets client::send as its chain, so authorization and debug logging still
		// apply when it proceeds.
		HttpResponse response = interceptor == null ? client.send(request) : interceptor.intercept(request, client::send);
		return HttpRequest.convert(response, converter);
	}
}
