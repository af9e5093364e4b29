package juno.http;

/** Wraps the sending of a request, e.g. to answer it from a cache. */
public interface Interceptor
{
	HttpResponse intercept(HttpRequest request, Chain chain) throws Exception;

	interface Chain
	{
		HttpResponse proceed(HttpRequest request) throws Exception;
	}
}
