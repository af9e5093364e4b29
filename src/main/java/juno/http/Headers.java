/*
 * Stores headers as two parallel lists that stay the same length, so an index reaches a name and
 * its value together and the insertion order is kept.
 */
package juno.http;

import java.util.ArrayList;
import java.util.List;

/** Ordered list of HTTP headers; name lookups ignore case. */
public class Headers
{
	private final List<String> names = new ArrayList<>();
	private final List<String> values = new ArrayList<>();

	public static Headers of(String... nameValuePairs)
	{
		Headers headers = new Headers();
		// An odd trailing name without a value is ignored: of("A","1","B") holds only A.
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
			headers.add(nameValuePairs[i], nameValuePairs[i + 1]);
		return headers;
	}

	public Headers add(String name, String value)
	{
		names.add(name);
		values.add(value);
		return this;
	}

	/** Adds a raw "Name: value" line. */
	public Headers add(String headerLine)
	{
		// Splits at the first colon, so values that contain colons survive: "Host: a:80" gives the
		// name Host and the value a:80.
		int i = headerLine.indexOf(':');
		if (i < 0)
			throw new IllegalArgumentException("Invalid header: " + headerLine);
		return add(headerLine.substring(0, i).trim(), headerLine.substring(i + 1).trim());
	}

	public int size()
	{
		return names.size();
	}

	public String getName(int index)
	{
		return names.get(index);
	}

	public String getValue(int index)
	{
		return values.get(index);
	}

	public String getValue(String name)
	{
		return getValue(name, null);
	}

	public String getValue(String name, String def)
	{
		// A linear scan that returns the first match; later duplicates of the same name are
		// reachable only by index.
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equalsIgnoreCase(name))
				return values.get(i);
		return def;
	}

	public long getContentLength()
	{
		String value = getValue("Content-Length");
		// Returns -1 when the header is absent; a non-numeric value throws NumberFormatException.
		return value == null ? -1 : Long.parseLong(value.trim());
	}

	public String getContentType()
	{
		return getValue("Content-Type");
	}

	public String getContentDisposition()
	{
		return getValue("Content-Disposition");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			sb.append(names.get(i)).append(": ").append(values.get(i)).append('\n');
		return sb.toString();
	}
}
