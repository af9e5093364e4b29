package com.dalvitro.sdk.escpos.image;

import com.dalvitro.sdk.escpos.EscPos;

/* OPCIONES DE IMPRESION DE IMAGEN: GRIS <= threshold ES PUNTO NEGRO */
public class BitImageConfig
{
	public final int threshold;
	public EscPos.Justification justification = EscPos.Justification.Left_Default;

	public BitImageConfig(int threshold)
	{
		this.threshold = threshold;
	}
	public BitImageConfig setJustification(EscPos.Justification justification)
	{
		this.justification = justification;
		return this;
	}
}
