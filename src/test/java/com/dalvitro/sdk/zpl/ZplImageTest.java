/*
 * Converts a 40×6 test picture to a compressed ^GFA graphic field with ZplHexImage and checks the
 * exact text, the ^FO wrapper and a decode back to pixels. It also checks ZplResize scaling of a
 * graphic field and of numeric parameters. picture and black define the test pattern, and decode
 * turns a GF section back into an image through ZplResize helpers.
 */
package com.dalvitro.sdk.zpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;
import com.dalvitro.sdk.zpl.image.ZplHexImage;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ZplImageTest
{
	/* 40x6: 2 FILAS BLANCAS, MITAD NEGRA, TODA NEGRA, 2 FILAS 1010... ; UN PIXEL TRANSPARENTE ES BLANCO */
	static boolean black(int x, int y)
	{
		// Rows 0 and 1 are white; in row 2 only x < 20 is black; row 3 is all black; in rows 4 and
		// 5 the even columns are black.
		return y == 2 ? x < 20 : y == 3 || y > 3 && x % 2 == 0;
	}
	static PixelImage picture()
	{
		BufferedImage img = new BufferedImage(40, 6, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 40; x++)
				img.setRGB(x, y, black(x, y) ? 0xFF000000 : x == 5 ? 0x00000000 : 0xFFFFFFFF);
		return new PixelImageSwing(img);
	}
	static PixelImage decode(String gfSection) throws Exception
	{
		// substring(2) drops the "GF" prefix. Of the five parameters, p[1] is the total byte count
		// and p[3] the bytes per row: for this picture, 40 pixels / 8 = 5 bytes per row and 6 rows
		// = 30 bytes.
		String[] p = ZplResize.splitCommandParameters(gfSection.substring(2), 5);
		return ZplResize.zplToImage(Integer.parseInt(p[1]), Integer.parseInt(p[3]), ZplResize.cleanString(p[4]));
	}
	@Test
	void imageToCompressedGraphicField() throws Exception
	{
		String zpl = new ZplHexImage(picture()).getZplCode();
		assertEquals("^GFA,30,30,5,,\n:\nKF,\n!\nPA\n:\n", zpl);
		assertEquals("^FO3,4" + zpl + "^FS", new ZplHexImage(3, 4, picture()).getZplCode());
		// substring(1) drops the leading '^' so that decode's own substring(2) removes exactly
		// "GF".
		PixelImage back = decode(zpl.substring(1));
		assertEquals(40, back.getWidth());
		assertEquals(6, back.getHeight());
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 40; x++)
				assertEquals(black(x, y), back.getPixel(x, y) == 0xFF000000, x + "," + y);
		/* hH = 42 REPETICIONES, ',' COMPLETA CON 0 */
		assertEquals("F".repeat(42) + "0".repeat(18) + "\n", ZplHexCompressed.unCompress(30, "hHF,").toString());
	}
	@Test
	void resizeScalesGraphicField() throws Exception
	{
		String zpl = "^XA^FO10,20" + new ZplHexImage(picture()).getZplCode() + "^FS^XZ";
		String scaled = new ZplResize(2).scale(zpl);
		String gf = null;
		// The scaled label is cut at each '^', and the section starting with GF is kept for
		// decoding.
		for (String section : scaled.split("\\^"))
			if (section.startsWith("GF"))
				gf = section;
		PixelImage img = decode(gf);
		// At scale 2, each source pixel becomes a 2×2 block: 40×6 becomes 80×12, and pixel (x, y)
		// must match source pixel (x/2, y/2).
		assertEquals(80, img.getWidth());
		assertEquals(12, img.getHeight());
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 80; x++)
				assertEquals(black(x / 2, y / 2), img.getPixel(x, y) == 0xFF000000, x + "," + y);
	}
	@Test
	void resizeWritesWholeNumbersAndKeepsTheFont() throws Exception
	{
		/* ^CF2: LA FUENTE 2 NO SE ESCALA; 21 x 1.5 Y 3 x 1.5 SE REDONDEAN */
		assertEquals("^XA^CF2,45^FO15,32^GB150,75,5^FS^XZ", new ZplResize(1.5f).scale("^XA^CF2,30^FO10,21^GB100,50,3^FS^XZ"));
	}
}
