/*
 * Keys entries by method and URL in an XML properties file: the Base64 body is stored under the
 * key and the expiry in millis under key.expireAt. File reads and writes happen under a lock on
 * the class that all instances share, but the network call runs outside it, so two threads that
 * miss together may both fetch, and the later write is kept. Cached answers are synthesized 200
 * responses with no headers.
 */
package juno.http.cache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.Properties;

import juno.http.Headers;
import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.http.Interceptor;

/**
 * Answers a request from the cache file while its entry is valid, else sends it and stores
 * the 2xx body. Each entry keeps the expiry given when it was written.
 */
public class CacheInterceptor implements Interceptor
{
	private final File storage;
	/**
	 * A fixed instant rather than a duration: every entry written by this interceptor receives
	 * this same absolute expiry.
	 */
	private final Calendar expireAt;

	public CacheInterceptor(File storage, Calendar expireAt)
	{
		this.storage = storage;
		this.expireAt = expireAt;
	}

	@Override
	public HttpResponse intercept(HttpRequest request, Chain chain) throws Exception
	{
		String key = request.method + " " + request.url;
		synchronized (CacheInterceptor.class)
		{
			Properties cache = load();
			// A missing entry gives 0, so the check fails and the request is sent.
			long expire = Long.parseLong(cache.getProperty(key + ".expireAt", "0"));
			if (System.currentTimeMillis() < expire)
				return response(request, Base64.getDecoder().decode(cache.getProperty(key)));
		}
		HttpResponse response = chain.proceed(request);
		// Non-2xx responses pass through uncached and still open.
		if (!response.isSuccessful())
			return response;
		byte[] body;
		// The body is read fully and the real response is closed, because a new in-memory response
		// is returned in its place.
		try (response)
		{
			body = response.readBytes();
		}
		synchronized (CacheInterceptor.class)
		{
			// Reloads the file so that entries other callers wrote since the first read are kept.
			Properties cache = load();
			cache.setProperty(key, Base64.getEncoder().encodeToString(body));
			cache.setProperty(key + ".expireAt", String.valueOf(expireAt.getTimeInMillis()));
			storage.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(storage))
			{
				cache.storeToXML(out, null);
			}
		}
		return response(request, body);
	}

	private Properties load() throws Exception
	{
		Properties cache = new Properties();
		if (storage.exists())
			try (InputStream in = new FileInputStream(storage))
			{
				cache.loadFromXML(in);
			}
		return cache;
	}

	private static HttpResponse response(HttpRequest request, byte[] body)
	{
		return new HttpResponse(request, 200, new Headers(), new ByteArrayInputStream(body));
	}
}
