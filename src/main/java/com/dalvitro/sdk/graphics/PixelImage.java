package com.dalvitro.sdk.graphics;

/* IMAGEN DE PIXELES ARGB */
public interface PixelImage
{
	int getWidth();
	int getHeight();
	int getPixel(int x, int y);
	void setPixel(int x, int y, int argb);
	/* ROTA EN GRADOS, EN SENTIDO HORARIO */
	PixelImage rotate(float degrees);
	/* AJUSTA DENTRO DE maxWidth x maxHeight CONSERVANDO LA PROPORCION */
	PixelImage createResized(int maxWidth, int maxHeight);
	PixelImage createScaled(int width, int height);

	/* MODIFICA LA IMAGEN */
	default void transform(FloydSteinbergDithering dithering)
	{
		dithering.transform(this);
	}
	/* APLICA EL FILTRO A CADA PIXEL */
	default void apply(GrayScale filter)
	{
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++)
				setPixel(x, y, filter.filter(getPixel(x, y)));
	}
}
