package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.PixelImage;

/* CAMPO GRAFICO ZPL ^GFA DE UNA IMAGEN */
public abstract class ZplImage
{
	protected final PixelImage image;
	private String point = "";

	protected ZplImage(PixelImage image)
	{
		this.image = image;
	}
	/* CON POSICION EL CODIGO ES UN CAMPO COMPLETO ^FOx,y^GFA...^FS */
	public void setPoint(int x, int y)
	{
		point = "^FO" + x + "," + y;
	}
	/* DATOS DEL GRAFICO: 1 = PUNTO NEGRO, EL BIT MAS ALTO A LA IZQUIERDA */
	protected abstract CharSequence getGraphicData(int bytesPerRow);

	public String getZplCode()
	{
		int bytesPerRow = (image.getWidth() + 7) / 8, total = bytesPerRow * image.getHeight();
		String code = "^GFA," + total + "," + total + "," + bytesPerRow + "," + getGraphicData(bytesPerRow);
		return point.isEmpty() ? code : point + code + "^FS";
	}
	public String getZplCodeLabel()
	{
		return "^XA\n" + getZplCode() + "\n^XZ\n";
	}
}
