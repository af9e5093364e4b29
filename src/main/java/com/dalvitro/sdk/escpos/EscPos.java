package com.dalvitro.sdk.escpos;

import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.IOException;
import java.io.OutputStream;

/* COMANDOS ESC/POS SOBRE UN STREAM */
public class EscPos
{
	public enum Justification
	{
		Left_Default, Center, Right
	}

	private final OutputStream out;

	public EscPos(OutputStream out)
	{
		this.out = out;
	}
	/* ESC @ */
	public EscPos init() throws IOException
	{
		out.write(new byte[] {0x1B, 0x40});
		return this;
	}
	/* ESC a n Y LA IMAGEN RASTER GS v 0: x = BYTES POR FILA, y = FILAS, 1 = PUNTO NEGRO */
	public EscPos write(PixelImage image, BitImageConfig config) throws IOException
	{
		final int w = image.getWidth(), h = image.getHeight(), bytesPerRow = (w + 7) / 8;
		byte[] data = new byte[bytesPerRow * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (GrayScale.DEFAULT.gray(image.getPixel(x, y)) <= config.threshold)
					data[y * bytesPerRow + x / 8] |= 0x80 >> (x % 8);
		out.write(new byte[] {0x1B, 0x61, (byte) config.justification.ordinal(),
			0x1D, 0x76, 0x30, 0, (byte) bytesPerRow, (byte) (bytesPerRow >> 8), (byte) h, (byte) (h >> 8)});
		out.write(data);
		return this;
	}
}
