package com.dalvitro.sdk.graphics;

/* BLANCO SI EL GRIS >= UMBRAL, SI NO NEGRO */
public class MonochromeFilter extends GrayScale
{
	private final int threshold;

	public MonochromeFilter(int threshold)
	{
		this.threshold = threshold;
	}
	@Override
	public int filter(int argb)
	{
		return gray(argb) >= threshold ? 0xFFFFFFFF : 0xFF000000;
	}
}
