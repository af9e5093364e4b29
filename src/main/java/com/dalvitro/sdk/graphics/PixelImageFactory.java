/*
 * Builds PixelImageSwing images from an int matrix, or from image data read from a file path, a
 * Base64 data URI or a URL.
 */
package com.dalvitro.sdk.graphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

public class PixelImageFactory
{
	/* MATRIZ ARGB [FILA][COLUMNA] */
	public static PixelImage fromMatrix(int[][] argb)
	{
		// The width comes from the first row, so every row needs at least that many values.
		int h = argb.length, w = argb[0].length;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			image.setRGB(0, y, w, 1, argb[y], 0, w);
		return new PixelImageSwing(image);
	}
	/* file://RUTA (RUTA DEL SISTEMA TAL CUAL), data:...;base64,... O UNA URL */
	public static PixelImage fromURI(String uri) throws Exception
	{
		InputStream in;
		if (uri.startsWith("file://"))
			in = new FileInputStream(uri.substring(7));
		else if (uri.startsWith("data:"))
			in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(',') + 1)));
		else
			in = new URL(uri).openStream();
		try (InputStream is = in)
		{
			return new PixelImageSwing(is);
		}
	}
}
