/*
 * Rescales a ZPL label by a numeric factor. The scale method splits the text on '^' and matches
 * each section by prefix against a table of known commands. Matched sections have their numeric
 * parameters multiplied in scaleCommand. ASCII-hex ^GF graphic fields are instead decoded into a
 * pixel image by zplToImage, resized and re-encoded. The table maps each two-character prefix to
 * how many leading parameters may be scaled, with null meaning no limit. A factor of zero or less
 * returns the input untouched.
 */
package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageFactory;
import com.dalvitro.sdk.utils.Utils;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.HashMap;
import java.util.Map;

public class ZplResize
{
	public float factor;
	private final static Map<String,Integer> cmds = new HashMap<String,Integer>();
	static
	{
		cmds.put("FO", 2);
		cmds.put("PW", null);
		cmds.put("FT", 2);
		cmds.put("CF", 3);
		/* FONTS */
		cmds.put("A0", null);
		cmds.put("A1", null);
		cmds.put("A2", null);
		cmds.put("A3", null);
		cmds.put("A4", null);
		cmds.put("A5", null);
		cmds.put("A6", null);
		cmds.put("A7", null);
		cmds.put("A8", null);
		cmds.put("A9", null);
		cmds.put("A@", null);
		/* FONTS */
		cmds.put("LL", null);
		cmds.put("LH", null);
		/* GRAPHICS_GB */
		cmds.put("GB", null);
		/* GRAPHICS_FB */
		cmds.put("FB", null);
		/* GRAPHICS_IMAGE_BY */
		cmds.put("BY", null);
		/* GRAPHICS_IMAGE_BQ (QR) */
		cmds.put("BQ", 3);
		/* GRAPHICS_IMAGE_B3 (CODE39) */
		cmds.put("B3", null);
		/* GRAPHICS_IMAGE_BC (Code 128) */
		cmds.put("BC", null);
		/* GRAPHICS_IMAGE_B7 (PDF) */
		cmds.put("B7", 2);
	}
	public ZplResize(float factor)
	{
		this.factor = factor;
	}
	public ZplResize()
	{
		// The default factor of -1 makes scale return its input unchanged.
		this(-1);
	}
	public Map.Entry<String,Integer> findCommand(String command)
	{
		for (Map.Entry<String,Integer> cmd : ZplResize.cmds.entrySet())
		{
			// Every key is exactly two characters, so at most one key can prefix a section and the
			// unordered HashMap iteration cannot change the result.
			if (command.startsWith(cmd.getKey()))
				return cmd;
		}
		return null;
	}
	public String scale(String zpl) throws Exception
	{
		if (this.factor <= 0)
			return zpl;
		/* VALIDATE IF IS A SIMPLE COMMAND ZPL */
		if (!zpl.contains("^"))
			return zpl;
		/* ESCALAR */
		String commands[] = zpl.split("\\^");
		for (int j = 0; j < commands.length; j++)
		{
			Map.Entry<String,Integer> cmd = findCommand(commands[j]);
			if (cmd != null)
			{
				commands[j] = this.scaleCommand(cmd.getKey(), cmd.getValue(), commands[j]);
			}
			else if (commands[j].startsWith("GF"))
			{
				commands[j] = this.scaleCommandGF(commands[j]);
			}
		}
		/* REEMPLAZAR LOS CODIGOS */
		return Utils.join(commands, "^");
	}
	private String scaleCommand(final String cmd, final Integer numParams, final String section) throws Exception
	{
		try
		{
			final String newSection = cleanString(section);
			// The section has already been cleaned, so "FO 50, 100\n" yields "50,100", and the
			// rebuilt section also loses its spaces and line breaks.
			final String params = newSection.substring(cmd.length());
			final String parts[] = params.split(",");
			for (int p = 0; p < parts.length; p++)
			{
				// Non-numeric parts such as "N" or a font name parse to -1 and are copied through
				// unchanged.
				float f = parseFloat(parts[p], -1);
				// A null count becomes 999, so every parameter is eligible.
				int maxParams = numParams != null ? numParams.intValue() : 999;
				if (f > -1 && p < maxParams)
				{
					// With factor 1.5, "^FO50,100" becomes "^FO75,150".
					int newValue = Math.round(this.factor * f);
					/* VALIDAR MAXIMOS */
					if (cmd.equals("BY"))
					{
						// ^BY clamps the first value to 1..10, leaves the second unchanged and
						// scales the third. With factor 3, "BY4,3,50" becomes "BY10,3,150".
						if (p == 0)
						{
							/* ANCHO BARRA DE BARCODE */
							if (newValue < 1)
								newValue = 1;
							else if (newValue > 10)
								newValue = 10;
						}
						else if (p == 1)
						{
							continue;
						}
					}
					else if (cmd.equals("BQ"))
					{
						// ^BQ is limited to three parameters, and only the third is scaled,
						// clamped to 1..10.
						if (p == 2)
						{
							/* ESCALA QR */
							if (newValue < 1)
								newValue = 1;
							else if (newValue > 10)
								newValue = 10;
						}
						else
						{
							continue;
						}
					}
					else if (cmd.equals("FB"))
					{
						// For ^FB only the first parameter is scaled.
						if (p > 0)
							continue;
					}
					else if (cmd.equals("CF") && p == 0)
					{
						/* NOMBRE DE FUENTE */
						continue;
					}
					else if (cmd.equals("GB") && p == 4)
					{
						/* VALIDAR LINEA */
						if (newValue > 8)
							newValue = 8;
					}
					// Results are always written as integers, so "2.5" with factor 2 becomes "5".
					parts[p] = String.valueOf(newValue);
				}
			}
			return cmd + Utils.join(parts, ",");
		}
		catch (Exception e)
		{
			throw new Exception("error scaling command", e);
		}
	}
	private String scaleCommandGF(final String section) throws Exception
	{
		try
		{
			final String newSection = section.substring(2);
			// The fifth slot receives the rest of the section, commas included, so the data is
			// never split.
			final String params[] = splitCommandParameters(newSection, 5);
			final String type = cleanString(params[0]);
			// Only the byte total and bytes per row are read. Unparsable values become 0, which
			// makes zplToImage throw.
			final int total = parseInt(cleanString(params[1]), 0);
			final int widthBytes = parseInt(cleanString(params[3]), 0);
			final String dataimg = cleanString(params[4]);

			/* ESCALAR IMAGEN GRAFICA - IMAGEN ENCODEADA PRIMERO CONVERTIR A IMAGEN */
			if (!"A".equals(type))
				return section;

			/* SI ES UNA IMAGEN YA COMPRIMIDA EN Z64, DEJARLA SIN CAMBIOS */
			if (dataimg.startsWith(":Z64:"))
				return section;
			PixelImage image = zplToImage(total, widthBytes, dataimg);
			// The casts truncate, so a 100x41 image with factor 0.5 becomes 50x20.
			int dstW = (int)(image.getWidth()  * this.factor);
			int dstH = (int)(image.getHeight() * this.factor);
			image = image.createScaled(dstW, dstH);
			ZplImage graphics = new ZplHexImage(image);
			String zpl = graphics.getZplCode();
			// The first character is dropped because scale re-inserts '^' between sections when
			// joining.
			return zpl.substring(1);
		}
		catch (Exception e)
		{
			throw new Exception("error scaling GF command", e);
		}
	}
	public static PixelImage zplToImage(int total, int widthBytes, String hexRasterBytesCompress) throws Exception
	{
		if (widthBytes <= 0 || total < 0)
			throw new Exception("invalid graphic field size");
		
		// The compressed hex is expanded into rows of widthBytes bytes before being converted to
		// bit characters.
		CharSequence hexRasterBytes = ZplHexCompressed.unCompress(widthBytes, hexRasterBytesCompress);
		
		final CharSequence binary = ZplHexImage.rasterBytesHexToBinary(hexRasterBytes);
		
		int dataRows = 0;
		int dataCols = 0;
		int lineLength = 0;
		// The first pass counts rows and the longest row, and a last row without a trailing
		// newline is added afterwards.
		for (int i = 0; i < binary.length(); i++)
		{
			if (binary.charAt(i) == '\n')
			{
				dataRows++;
				lineLength = 0;
			}
			else
			{
				lineLength++;
				if (lineLength > dataCols)
					dataCols = lineLength;
			}
		}
		if (lineLength > 0)
			dataRows++;
		
		// Both dimensions are capped by the declared size. With total 80 and widthBytes 4, the
		// image is at most 32 pixels wide and 20 rows high. The long cast keeps widthBytes*8 from
		// overflowing.
		final int width = (int)Math.min((long)widthBytes * 8, dataCols);
		final int height = Math.min(total / widthBytes, dataRows);
		
		final int pixelMatrix[][] = new int[height][width];
		int row = 0;
		int col = 0;
		for (int i = 0; i < binary.length(); i++)
		{
			final char c = binary.charAt(i);
			if (c == '\n')
			{
				col = 0;
				row++;
				continue;
			}
			// '0' becomes opaque white and any other bit opaque black. Bits outside the capped
			// size are dropped.
			final int pixel = c == '0'? 0xFFFFFFFF : 0xFF000000;
			if (row < height && col < width)
				pixelMatrix[row][col] = pixel;
			col++;
		}
		
		return PixelImageFactory.fromMatrix(pixelMatrix);
	}
	/* QUITAR ESPACIOS EN BLANCO O CUALQUIER CARACTER ESPECIAL DE CONTROL */
	public static String cleanString(final String text)
	{
		// Null becomes empty. Tabs are only removed at the ends by trim.
		String newText = text == null ? "" : text.trim();
		newText = newText.replace(" ", "");
		newText = newText.replace("\n", "");
		newText = newText.replace("\r", "");
		return newText;
	}
	public static String[] splitCommandParameters(final String command, final int limit)
	{
		// Slots that receive no parameter stay null.
		final String result[] = new String[limit];
		int index = 0;
		int start = 0;
		for (int i = 0; i < command.length(); i++)
		{
			final char c = command.charAt(i);
			if (c == ',' || i == command.length() -1)
			{
				// Once the last slot is reached, the remainder is stored whole. "A,80,80,4,FFFF"
				// with limit 5 gives "A","80","80","4","FFFF".
				if (index >= limit -1)
				{
					result[index] = command.substring(start);
					break;
				}
				result[index] = command.substring(start, i);
				start = i + 1;
				index += 1;
			}
		}
		return result;
	}
	private static float parseFloat(final String text, float defVal)
	{
		try
		{
			// Any failure, including a null text, returns the default.
			return Float.parseFloat(text);
		}
		catch (Exception e)
		{
			return defVal;
		}
	}
	private static int parseInt(final String text, int defVal)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (Exception e)
		{
			return defVal;
		}
	}
}
