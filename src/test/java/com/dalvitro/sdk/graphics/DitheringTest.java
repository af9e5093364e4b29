/*
 * Runs Floyd-Steinberg dithering over a 256-column gray ramp and checks two things: every pixel
 * ends up opaque black or opaque white, and in each 32-column band the share of white pixels
 * follows the band's mean gray level.
 */
package com.dalvitro.sdk.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DitheringTest
{
	@Test
	void greyRampBecomesBlackAndWhiteWithTheSameDensity()
	{
		BufferedImage ramp = new BufferedImage(256, 32, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 256; x++)
				ramp.setRGB(x, y, 0xFF000000 | x * 0x010101);
		PixelImageSwing img = new PixelImageSwing(ramp);
		img.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
		/* BANDAS DE 32 COLUMNAS: LA FRACCION DE BLANCO SIGUE AL GRIS MEDIO */
		for (int band = 0; band < 8; band++)
		{
			int white = 0;
			for (int y = 0; y < 32; y++)
				for (int x = band * 32; x < band * 32 + 32; x++)
				{
					int p = img.image.getRGB(x, y);
					assertTrue(p == 0xFFFFFFFF || p == 0xFF000000);
					if (p == 0xFFFFFFFF)
						white++;
				}
			// Each band has 32 by 32 = 1024 pixels, and its mean gray is (32·band + 15.5)/255. For
			// band 0 (columns 0 to 31) that is about 0.061, so roughly 62 white pixels are
			// expected, within a tolerance of 0.05.
			assertEquals((band * 32 + 15.5) / 255, white / 1024.0, 0.05, "band " + band);
		}
	}
}
