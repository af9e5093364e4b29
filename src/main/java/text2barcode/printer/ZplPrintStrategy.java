package text2barcode.printer;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.app.template.T2bReplacement;
import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.Log;

/**
 * Strategy for printing ZPL (Zebra Programming Language).
 */
public class ZplPrintStrategy implements PrintStrategy
{
	private static final Pattern PATTERN_PW = Pattern.compile("\\^PW[0-9]+");
	private static final Pattern PATTERN_LL = Pattern.compile("\\^LL[0-9]+");
	private static final Pattern PATTERN_MN = Pattern.compile("\\^MN[A-Z],[0-9]+");
	private static final Pattern PATTERN_MN_SINGLE = Pattern.compile("\\^MN[A-Z]");

	private static final String PATTERN_QUOTE_XA = Pattern.quote("^XA");

	@Override
	public void printRaw(String data, T2bTemplate template, PrintExecutor executor) throws Exception
	{
		Log.d("ZplPrintStrategy.printRaw: len:%s", data.length());
		StringBuilder contentBuilder = new StringBuilder();

		appendIfNotEmpty(contentBuilder, template.prefix);
		contentBuilder.append(prepareLabelData(data, template));
		appendIfNotEmpty(contentBuilder, template.suffix);

		executor.execute(contentBuilder.toString(), template.codepage);
	}

	private String prepareLabelData(String data, T2bTemplate template)
	{
		data = T2bReplacement.applyAllReplacements(data, template.replacements);
		data = removeSizeCommands(data);

		// Convert to dots
		int widthDots = Unit.MM.toDots(template.w, template.printerDpi);
		int heightDots = Unit.MM.toDots(template.h, template.printerDpi);

		// Apply printer dimensions if needed
		String setupCommands = generateLabelSetupCommands(widthDots, heightDots, false, false, template);

		data = insertSetupCommandsIntoData(data, setupCommands);

		return Input.insertInputsIntoData(data, template.textInyection);
	}

	public static void appendIfNotEmpty(StringBuilder contentBuilder, String value)
	{
		if (Strings.isNotEmpty(value)) contentBuilder.append(value);
	}

	/**
	 * Remove all commands ^PW (print width), ^LL (label length), ^MN (tracking)
	 *
	 * @param content ZPL content
	 * @return Optimized ZPL content
	 */
	public static String removeSizeCommands(String content)
	{
		Log.d("ZplPrintStrategy.removeSizeCommands");
		// Remove ^PW (print width)
		content = PATTERN_PW.matcher(content).replaceAll("^FX _width");

		// Remove ^LL (label length)
		content = PATTERN_LL.matcher(content).replaceAll("^FX _height");

		// Remove ^MN (tracking)
		content = PATTERN_MN.matcher(content).replaceAll("^FX _media_tracking");

		// Remove ^MN (tracking) without value
		content = PATTERN_MN_SINGLE.matcher(content).replaceAll("^FX _media_tracking");

		return content;
	}

	/**
	 * Generate commands to configure the label size and sensors
	 *
	 * @param widthDots       width in dots
	 * @param heightDots      height in dots
	 * @param prefixAndSuffix true to add prefix and suffix to a ZPL
	 * @param zplInvert       Print label in inverted mode
	 * @param template        template of the T2b
	 * @return Configuration commands
	 */
	private String generateLabelSetupCommands(int widthDots, int heightDots, boolean prefixAndSuffix, boolean zplInvert, T2bTemplate template)
	{
		StringBuilder out = new StringBuilder();

		if (prefixAndSuffix) out.append("^XA\n");

		if (widthDots > 0) out.append("^PW").append(widthDots).append("\n");

		if (heightDots > 0) out.append("^LL").append(heightDots).append("\n");

		// Sensor mode defined in the template
		String mediaType = template.is_gap() ? "Y," + Unit.MM.toDots(template.gap, template.printerDpi) : "N";
		out.append("^MN").append(mediaType).append("\n");

		out.append("^PO").append(zplInvert ? 'I' : 'N').append("\n");

		if (prefixAndSuffix) out.append("^XZ\n");

		return out.toString();
	}

	/**
	 * Insert setup commands into existing ZPL data
	 */
	private static String insertSetupCommandsIntoData(String data, String setupCommands)
	{
		if (data.contains("^XA"))
		{
			// Insert after existing ^XA
			return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + setupCommands.trim());
		}
		else
		{
			// Wrap in ^XA/^XZ if no format block exists
			return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
		}
	}

	@Override
	public void printGraphics(PixelImage image, T2bTemplate template, PrintExecutor executor) throws Exception
	{
		Log.d("ZplPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
		StringBuilder contentBuilder = new StringBuilder();

		appendIfNotEmpty(contentBuilder, template.prefix);
		contentBuilder.append(prepareLabelImage(image, template));
		appendIfNotEmpty(contentBuilder, template.suffix);

		executor.execute(contentBuilder.toString(), template.codepage);
	}

	private String prepareLabelImage(PixelImage image, T2bTemplate template) throws Exception
	{
		if (template.imageRotate != 0) image = image.rotate(template.imageRotate);

		int maxWidth = template.w == 0f ? Unit.MM.toDots(72f, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
		int maxHeight = template.h == 0f ? image.getHeight() * maxWidth / image.getWidth() : Unit.MM.toDots(template.h, template.printerDpi);

		Log.d("ZplPrintStrategy.prepareLabelImage w:" + maxWidth + " h:" + maxHeight);
		PixelImage newImage = image.createResized(maxWidth, maxHeight);
		if (template.imageFilterType == T2bTemplate.ImageFilterType.DITHERED) newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));

		// Calcular la posición para centrar la imagen
		int xOffset = (maxWidth - newImage.getWidth()) / 2;
		int yOffset = (maxHeight - newImage.getHeight()) / 2;

		// Generar código ZPL para la imagen centrada
		ZplImage graphics = new ZplHexImage(xOffset, yOffset, newImage);

		// Construir el contenido final ZPL
		StringBuilder label = new StringBuilder();
		label.append("^XA\n");
		label.append(generateLabelSetupCommands(maxWidth, maxHeight, false, true, template));
		label.append(graphics.getZplCode());
		label.append("\n^XZ\n");

		return Input.insertInputsIntoData(label.toString(), template.textInyection);
	}
}
