/*
 * Starts an embedded HttpServer on loopback that echoes each request's content type, Authorization
 * header and body as JSON, answering 404 with plain text for /missing. The tests run HttpRequest
 * and HttpClient against it. They cover a form body, a JSON body with a bearer token from
 * JwtTokenProvider that is saved to a file, string and file converters, CacheInterceptor expiry,
 * and error statuses. The server is shared by all tests: it is created once before them and
 * stopped after them, and hits counts the requests it handles.
 */
package juno.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.cache.CacheInterceptor;
import juno.http.convert.generic.FileResponseBodyConverter;

class HttpClientTest
{
	static HttpServer server;
	static String base;
	/**
	 * Counts every request the server handles; the cache check resets it and compares the count
	 * against how many calls actually left the client.
	 */
	static final AtomicInteger hits = new AtomicInteger();

	@BeforeAll
	static void start() throws IOException
	{
		// Port 0 picks a free ephemeral port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// echoes method, content type, Authorization and body as JSON; /missing answers 404
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// String.valueOf turns a missing header into the text "null", which the form test
			// checks in the auth field.
			JSONObject json = new JSONObject().put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")))
					.put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization"))).put("body", body);
			boolean missing = ex.getRequestURI().getPath().equals("/missing");
			byte[] out = (missing ? "no such thing" : json.toString()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("content-type", "application/json; charset=UTF-8");
			// The body length is known in advance, so it is sent as a fixed content length.
			ex.sendResponseHeaders(missing ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody())
			{
				os.write(out);
			}
		});
		server.start();
		// base ends in a slash, so tests append paths without a leading slash.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	@Test
	void requestsAreSentAndConverted(@TempDir Path tmp) throws Exception
	{
		// form body, no authorization, converted to JSONObject
		FormBody form = new FormBody().add("email", "a b@x.com").add("software_id", 2);
		JSONObject json = new HttpRequest("POST", base + "login", form).execute(JSONObject.class);
		// In URL-encoded form, the space becomes '+' and '@' becomes %40.
		assertEquals("email=a+b%40x.com&software_id=2", json.getString("body"));
		assertTrue(json.getString("type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("null", json.getString("auth"));

		// JSON body through an authorized client; the token comes from the refresh callback and is kept in the file
		String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
				("{\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
		String jwt = "h." + payload + ".s";
		File tokenFile = tmp.resolve("session/api.jwt").toFile();
		// Counts how often the refresh callback runs; the count is appended to the token, so the
		// token shows which login produced it.
		AtomicInteger logins = new AtomicInteger();
		HttpClient client = new HttpClient().setAuthorization(new TokenAuthorization("Bearer ",
				new JwtTokenProvider(tokenFile, p -> p.setAccessToken(jwt + logins.incrementAndGet()))));
		HttpRequest request = new HttpRequest("POST", base + "activate", RequestBody.create("application/json", "{\"a\":1}"));
		json = client.createAsync(request, JSONObject.class).await();
		assertEquals("{\"a\":1}", json.getString("body"));
		assertEquals("Bearer " + jwt + "1", json.getString("auth"));
		// A second request through the same client must reuse the stored token, so the login count
		// stays at 1.
		client.execute(new HttpRequest("GET", base + "again"), String.class);
		assertEquals(1, logins.get());
		// The token file, including its session folder, exists after the first login and holds
		// exactly the token text.
		assertEquals(jwt + "1", Files.readString(tokenFile.toPath()));

		// String and File (name from the URL, directories created)
		assertTrue(new HttpRequest("GET", base + "text").execute(String.class).contains("\"body\":\"\""));
		// %20 in the last URL segment becomes a space in the file name, and the dl folder is
		// created for the download.
		File file = new HttpRequest("GET", base + "files/my%20label.zpl")
				.execute(new FileResponseBodyConverter().setDir(tmp.resolve("dl").toString()));
		assertEquals(tmp.resolve("dl/my label.zpl").toFile(), file);
		assertTrue(Files.readString(file.toPath()).contains("\"body\":\"\""));
		// a URL segment naming a folder saves the file itself in the folder
		file = new HttpRequest("GET", base + "files/labels%2Fmy.zpl")
				.execute(new FileResponseBodyConverter().setDir(tmp.resolve("dl").toString()));
		assertEquals(tmp.resolve("dl/my.zpl").toFile(), file);

		// the cache keeps each entry's own expiry: an entry written already expired is not served
		File cache = tmp.resolve("cache/HttpCacheInterceptor.xml").toFile();
		// One expiry lies a second in the past and the other a day ahead; each interceptor writes
		// its entry with its own expiry.
		Calendar past = Calendar.getInstance(), tomorrow = Calendar.getInstance();
		past.add(Calendar.SECOND, -1);
		tomorrow.add(Calendar.DATE, 1);
		hits.set(0);
		HttpRequest location = new HttpRequest("GET", base + "api/location");
		// The call with the past expiry goes to the server (1 hit) and stores an entry that has
		// already expired. The next call cannot use that entry, so it also reaches the server (2
		// hits) and stores one valid until tomorrow. The third call is served from that entry, so
		// the count stays at 2.
		client.createAsync(location, JSONObject.class).setInterceptor(new CacheInterceptor(cache, past)).await();
		client.createAsync(location, JSONObject.class).setInterceptor(new CacheInterceptor(cache, tomorrow)).await();
		json = client.createAsync(location, JSONObject.class).setInterceptor(new CacheInterceptor(cache, tomorrow)).await();
		assertEquals(2, hits.get());
		assertTrue(json.getString("auth").startsWith("Bearer "));
	}

	@Test
	void errorStatus() throws Exception
	{
		HttpRequest request = new HttpRequest("GET", base + "missing");
		// With a converter, a 404 becomes an IOException whose message includes both the status
		// code and the response body.
		IOException e = assertThrows(IOException.class, () -> request.execute(JSONObject.class));
		assertTrue(e.getMessage().contains("404") && e.getMessage().contains("no such thing"), e.getMessage());
		// Without a converter, execute returns the 404 response itself; header lookup is
		// case-insensitive, since the server set "content-type".
		try (HttpResponse response = request.execute())
		{
			assertEquals(404, response.code);
			assertEquals("application/json; charset=UTF-8", response.headers.getValue("Content-Type"));
			assertEquals("no such thing", response.readString());
		}
	}
}
