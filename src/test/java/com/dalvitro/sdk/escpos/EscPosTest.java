package com.dalvitro.sdk.escpos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.PixelImageSwing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class EscPosTest
{
	@Test
	void rasterImage() throws Exception
	{
		/* 10x2: FILA 0 NEGRA; FILA 1 NEGRO, NEGRO, GRIS 127 (NEGRO), GRIS 128 (BLANCO), BLANCO... */
		BufferedImage img = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 10; x++)
			img.setRGB(x, 0, 0xFF000000);
		for (int x = 0; x < 10; x++)
			img.setRGB(x, 1, x < 2 ? 0xFF000000 : x == 2 ? 0xFF7F7F7F : x == 3 ? 0xFF808080 : 0xFFFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new EscPos(out).init().write(new PixelImageSwing(img), new BitImageConfig(127).setJustification(EscPos.Justification.Center));
		assertArrayEquals(new byte[] {0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0xFF, (byte) 0xC0, (byte) 0xE0, 0}, out.toByteArray());
	}
	@Test
	void xmlMarkupBecomesCommandsAndOtherTextStays() throws Exception
	{
		String receipt = "HEADER\n<escpos>\n  <text align=\"center\" bold=\"true\">TIENDA</text>\n"
			+ "  <text width=\"2\" height=\"2\">Total 10€</text>\n  <feed lines=\"3\"/>\n  <cut/>\n</escpos>";
		String expected = "HEADER\n\u001B@\u001Bt\u0010"
			+ "\u001Ba\u0001\u001BE\u0001TIENDA\n\u001BE\u0000\u001Ba\u0000"
			+ "\u001D!\u0011Total 10€\n\u001D!\u0000"
			+ "\u001Bd\u0003\u001DVA\u0000";
		assertEquals(expected, EscPosXmlParse.parseXml(receipt, false).convertToEscPosCommands("windows-1252"));
		String zpl = "^XA^FO10,10^FD<b>1 < 2</b>^FS^XZ";
		assertEquals(zpl, EscPosXmlParse.parseXml(zpl, false).convertToEscPosCommands("UTF-8"));
	}
}
