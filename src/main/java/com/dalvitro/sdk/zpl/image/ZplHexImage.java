/*
 * Produces ZPL ^GFA graphic data from a PixelImage. Each row is packed into bytes, written as two
 * uppercase hex digits per byte and then passed through ZplHexCompressed.compress.
 */
package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;

/* ^GFA EN HEXADECIMAL CON LA COMPRESION ASCII DE ZPL, UNA FILA POR LINEA */
public class ZplHexImage extends ZplImage
{
	public ZplHexImage(int x, int y, PixelImage image)
	{
		super(image);
		setPoint(x, y);
	}
	public ZplHexImage(PixelImage image)
	{
		super(image);
	}
	@Override
	protected CharSequence getGraphicData(int bytesPerRow)
	{
		final int w = image.getWidth();
		StringBuilder hex = new StringBuilder(bytesPerRow * 2 * image.getHeight());
		for (int y = 0; y < image.getHeight(); y++)
		{
			for (int b = 0; b < bytesPerRow; b++)
			{
				int value = 0;
				// Gray below 128 sets a 1 (black) bit, with the leftmost pixel in the highest bit.
				// Cells past the width pad with 0, so width 10 gives 2 bytes with 6 white bits.
				for (int x = b * 8; x < b * 8 + 8; x++)
					value = value << 1 | (x < w && GrayScale.DEFAULT.gray(image.getPixel(x, y)) < 128 ? 1 : 0);
				hex.append(Character.toUpperCase(Character.forDigit(value >> 4, 16))).append(Character.toUpperCase(Character.forDigit(value & 0xF, 16)));
			}
		}
		return ZplHexCompressed.compress(bytesPerRow, hex);
	}
	/* CADA DIGITO HEX A 4 CARACTERES '0'/'1', CONSERVANDO LOS SALTOS DE LINEA */
	public static CharSequence rasterBytesHexToBinary(CharSequence hex)
	{
		StringBuilder bin = new StringBuilder(hex.length() * 4);
		for (int i = 0; i < hex.length(); i++)
		{
			char c = hex.charAt(i);
			int d = Character.digit(c, 16);
			// Newlines are kept and other non-hex characters are dropped, so A3 followed by a
			// newline becomes 10100011 followed by a newline.
			if (c == '\n')
				bin.append(c);
			else if (d >= 0)
				for (int b = 3; b >= 0; b--)
					bin.append((d >> b & 1) == 1 ? '1' : '0');
		}
		return bin;
	}
}
