package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;

/* ^GFA DE LA IMAGEN TRAMADA CON FLOYD-STEINBERG (MODIFICA LA IMAGEN) */
public class ZplDitheredImage extends ZplHexImage
{
	public ZplDitheredImage(PixelImage image)
	{
		super(image);
		image.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
	}
}
