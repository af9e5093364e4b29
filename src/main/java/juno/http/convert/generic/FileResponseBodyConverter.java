/*
 * Streams the response body into a file and returns that file; fileName picks the name from the
 * headers or the URL.
 */
package juno.http.convert.generic;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

/**
 * Saves the body to dir/name, overwriting. Default dir: the temp dir; default name: the
 * Content-Disposition filename or the last segment of the URL, without its directories.
 */
public class FileResponseBodyConverter implements ResponseBodyConverter<File>
{
	private String dir = System.getProperty("java.io.tmpdir");
	private String name;

	public FileResponseBodyConverter setDir(String dir)
	{
		this.dir = dir;
		return this;
	}

	public FileResponseBodyConverter setName(String name)
	{
		this.name = name;
		return this;
	}

	@Override
	public File convert(HttpResponse response) throws IOException
	{
		// An explicit name is used as given; only derived names are reduced to their last
		// component, so "a/b.txt" becomes b.txt.
		File file = new File(dir, name != null ? name : new File(fileName(response)).getName());
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(response.body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static String fileName(HttpResponse response)
	{
		String disposition = response.headers.getContentDisposition();
		int i = disposition == null ? -1 : disposition.indexOf("filename=");
		if (i >= 0)
			return disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
		String path = URI.create(response.request.url).getRawPath();
		// Without the header, the last segment of the raw path is percent-decoded:
		// /files/a%20b.txt gives "a b.txt", and a URL ending in '/' gives an empty name.
		return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
	}
}
