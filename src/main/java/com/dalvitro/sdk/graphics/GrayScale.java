package com.dalvitro.sdk.graphics;

/* FILTRO A ESCALA DE GRISES (LUMA), CON LA TRANSPARENCIA SOBRE FONDO BLANCO */
public class GrayScale
{
	public static final GrayScale DEFAULT = new GrayScale();

	/* GRIS 0..255 */
	public int gray(int argb)
	{
		int a = argb >>> 24;
		double luma = 0.299 * (argb >> 16 & 0xFF) + 0.587 * (argb >> 8 & 0xFF) + 0.114 * (argb & 0xFF);
		return (int) Math.round((luma * a + 255 * (255 - a)) / 255);
	}
	public int filter(int argb)
	{
		int g = gray(argb);
		return 0xFF000000 | g << 16 | g << 8 | g;
	}
}
