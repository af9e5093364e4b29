/*
 * Builds a form-encoded request body by appending URL-encoded name=value pairs; bytes() returns
 * the text accumulated so far.
 */
package juno.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** An application/x-www-form-urlencoded body, UTF-8. */
public class FormBody extends RequestBody
{
	private final StringBuilder form = new StringBuilder();

	public FormBody()
	{
		super("application/x-www-form-urlencoded; charset=UTF-8", null);
	}

	public FormBody add(String name, Object value)
	{
		// The '&' goes only between pairs: add("a",1).add("b","x y") gives a=1&b=x+y, and a null
		// value becomes the text null.
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
		return this;
	}

	@Override
	public byte[] bytes()
	{
		return form.toString().getBytes(StandardCharsets.UTF_8);
	}
}
