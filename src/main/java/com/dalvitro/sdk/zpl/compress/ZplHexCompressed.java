package com.dalvitro.sdk.zpl.compress;

import java.util.Base64;

/*
 * COMPRESION ASCII DE ZPL PARA ^GFA: G-Y = 1-19 Y g-z = 20-400 REPETICIONES DEL DIGITO SIGUIENTE,
 * ',' = RESTO DE LA FILA A 0, '!' = RESTO DE LA FILA A 1, ':' = REPETIR LA FILA ANTERIOR
 */
public class ZplHexCompressed
{
	/* hex: FILAS DE 2*bytesPerRow DIGITOS SEGUIDAS; DEVUELVE UNA FILA COMPRIMIDA POR LINEA */
	public static String compress(int bytesPerRow, CharSequence hex)
	{
		final int n = bytesPerRow * 2;
		StringBuilder out = new StringBuilder();
		String prev = null;
		for (int i = 0; i + n <= hex.length(); i += n)
		{
			String row = hex.subSequence(i, i + n).toString();
			if (row.equals(prev))
				out.append(':');
			else
			{
				char last = row.charAt(n - 1);
				int end = n;
				if (last == '0' || last == 'F')
					while (end > 0 && row.charAt(end - 1) == last)
						end--;
				for (int s = 0, e; s < end; s = e)
				{
					for (e = s; e < end && row.charAt(e) == row.charAt(s); e++);
					for (int count = e - s, c; count > 0; count -= c)
					{
						c = Math.min(count, 419);
						if (c >= 20)
							out.append((char) ('g' + c / 20 - 1));
						if (c > 1 && c % 20 > 0)
							out.append((char) ('G' + c % 20 - 1));
						out.append(row.charAt(s));
					}
				}
				if (end < n)
					out.append(last == '0' ? ',' : '!');
			}
			out.append('\n');
			prev = row;
		}
		return out.toString();
	}
	/* A HEX PLANO CON '\n' TRAS CADA FILA; ACEPTA TAMBIEN :B64:datos[:crc] */
	public static CharSequence unCompress(int bytesPerRow, String data)
	{
		if (data.startsWith(":B64:"))
		{
			int end = data.indexOf(':', 5);
			StringBuilder hex = new StringBuilder();
			for (byte b : Base64.getMimeDecoder().decode(data.substring(5, end < 0 ? data.length() : end)))
				hex.append(String.format("%02X", b));
			data = hex.toString();
		}
		final int n = bytesPerRow * 2;
		StringBuilder out = new StringBuilder(), row = new StringBuilder();
		String prev = "0".repeat(n);
		int count = 0;
		for (int i = 0; i < data.length(); i++)
		{
			char c = data.charAt(i);
			if (c >= 'G' && c <= 'Y')
				count += c - 'G' + 1;
			else if (c >= 'g' && c <= 'z')
				count += (c - 'g' + 1) * 20;
			else if (Character.digit(c, 16) >= 0)
			{
				row.append(String.valueOf(Character.toUpperCase(c)).repeat(Math.max(count, 1)));
				count = 0;
			}
			else if (c == ',' || c == '!')
				row.append((c == ',' ? "0" : "F").repeat(n - row.length()));
			else if (c == ':')
				row.append(prev);
			else if (!Character.isWhitespace(c))
				throw new IllegalArgumentException("invalid graphic data character '" + c + "'");
			while (row.length() >= n)
			{
				prev = row.substring(0, n);
				out.append(prev).append('\n');
				row.delete(0, n);
			}
		}
		return out.append(row);
	}
}
