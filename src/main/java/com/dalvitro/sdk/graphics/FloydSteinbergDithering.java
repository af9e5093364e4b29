/*
 * Converts an image in place to pure black and white, passing each pixel's rounding error to
 * unvisited neighbours with weights 7/16, 3/16, 5/16 and 1/16. Two gray buffers, for the current
 * and next row, are padded by one cell on each side so edge error lands in the padding. The
 * buffers are swapped after each row.
 */
package com.dalvitro.sdk.graphics;

/* TRAMADO FLOYD-STEINBERG A BLANCO Y NEGRO */
public class FloydSteinbergDithering
{
	private final GrayScale grayScale;

	public FloydSteinbergDithering(GrayScale grayScale)
	{
		this.grayScale = grayScale;
	}
	public void transform(PixelImage image)
	{
		final int w = image.getWidth(), h = image.getHeight();
		float[] row = new float[w + 2], next = new float[w + 2];
		for (int x = 0; x < w; x++)
			row[x + 1] = grayScale.gray(image.getPixel(x, 0));
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
				next[x + 1] = y + 1 < h ? grayScale.gray(image.getPixel(x, y + 1)) : 0;
			for (int x = 0; x < w; x++)
			{
				float old = row[x + 1];
				boolean white = old >= 128;
				float err = old - (white ? 255 : 0);
				image.setPixel(x, y, white ? 0xFFFFFFFF : 0xFF000000);
				row[x + 2] += err * 7 / 16;
				next[x] += err * 3 / 16;
				next[x + 1] += err * 5 / 16;
				next[x + 2] += err / 16;
			}
			float[] t = row;
			row = next;
			next = t;
			next[0] = next[w + 1] = 0;
		}
	}
}
