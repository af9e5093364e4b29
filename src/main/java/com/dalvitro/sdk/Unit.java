package com.dalvitro.sdk;

/* UNIDADES DE MEDIDA CONVERTIBLES A PUNTOS DE IMPRESORA */
public enum Unit
{
	MM(25.4f);

	/* UNIDADES POR PULGADA */
	private final float perInch;

	Unit(float perInch)
	{
		this.perInch = perInch;
	}
	public int toDots(float value, int dpi)
	{
		return Math.round(value * dpi / perInch);
	}
}
