/*
 * Converts text that holds <escpos> XML blocks into ESC/POS commands. parseXml splits the input
 * once into text pieces and parsed block elements, kept in order; convertToEscPosCommands copies
 * the text as is and expands each block's child elements through command. The result is a String
 * of chars that the caller still has to encode with the job's charset.
 */
package com.dalvitro.sdk.escpos;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/*
 * MARCADO XML A COMANDOS ESC/POS. EL TEXTO FUERA DE <escpos>...</escpos> QUEDA IGUAL.
 * <escpos>                                   ESC @ Y LA TABLA DE CARACTERES DEL CHARSET (ESC t n)
 *   <text align="left|center|right" bold="true" underline="true" width="1-8" height="1-8">linea</text>
 *   <feed lines="n"/>                        ESC d n
 *   <cut/>                                   GS V A 0 (AVANZA Y CORTA)
 * </escpos>
 * LOS COMANDOS SON CARACTERES < 0x80: EL RESULTADO SE CODIFICA DESPUES CON EL CHARSET DEL TRABAJO.
 */
public class EscPosXmlParse
{
	/**
	 * The lazy match stops at the first closing tag, so two blocks become two matches. DOTALL lets
	 * a block span lines, and a leading XML declaration is passed to the parser with its block.
	 */
	private static final Pattern BLOCK = Pattern.compile("(<\\?xml[^>]*\\?>\\s*)?<escpos\\b.*?</escpos>", Pattern.DOTALL);
	private static final Map<String,Integer> CODE_TABLES = Map.of("windows-1252", 16, "ISO-8859-1", 16, "ISO-8859-15", 40);
	private static final char ESC = 0x1B, GS = 0x1D;

	/* TEXTO (String) O DOCUMENTO <escpos> (Element) */
	private final List<Object> parts = new ArrayList<>();

	/* validating: VALIDAR LOS BLOQUES CONTRA SU DTD */
	public static EscPosXmlParse parseXml(String content, boolean validating) throws Exception
	{
		EscPosXmlParse parse = new EscPosXmlParse();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		Matcher m = BLOCK.matcher(content);
		int start = 0;
		while (m.find())
		{
			// Text before the block, so parts always starts and ends with a String, possibly
			// empty: "a<escpos>..</escpos>" gives "a", the element, "".
			parse.parts.add(content.substring(start, m.start()));
			parse.parts.add(factory.newDocumentBuilder().parse(new InputSource(new StringReader(m.group()))).getDocumentElement());
			start = m.end();
		}
		parse.parts.add(content.substring(start));
		return parse;
	}
	public String convertToEscPosCommands(String charset)
	{
		// Charset.forName turns an alias into the canonical name before the lookup, so "latin1"
		// finds the ISO-8859-1 entry. An unknown charset name throws.
		Integer table = charset == null || charset.isEmpty() ? null : CODE_TABLES.get(Charset.forName(charset).name());
		StringBuilder out = new StringBuilder();
		for (Object part : parts)
		{
			if (part instanceof String)
			{
				out.append(part);
				continue;
			}
			// Each block starts with a printer reset, so styles from an earlier block do not carry
			// over.
			out.append(ESC).append('@');
			if (table != null)
				out.append(ESC).append('t').append((char) table.intValue());
			for (Node n = ((Element) part).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					command(out, (Element) n);
		}
		return out.toString();
	}
	private static void command(StringBuilder out, Element e)
	{
		switch (e.getTagName())
		{
			case "text":
				// This is -1 for a missing or unknown value and 0 for left. Only center and right
				// are sent, since left is the state after ESC @.
				int align = List.of("left", "center", "right").indexOf(e.getAttribute("align"));
				boolean bold = "true".equals(e.getAttribute("bold")), underline = "true".equals(e.getAttribute("underline"));
				// Width minus one goes in the high nibble and height minus one in the low nibble:
				// width 2 and height 3 give 0x12. The defaults give 0, which skips GS !.
				int size = (number(e, "width", 1) - 1) << 4 | (number(e, "height", 1) - 1);
				if (align > 0)
					out.append(ESC).append('a').append((char) align);
				if (bold)
					out.append(ESC).append("E\1");
				if (underline)
					out.append(ESC).append("-\1");
				if (size > 0)
					out.append(GS).append('!').append((char) size);
				out.append(e.getTextContent()).append('\n');
				// Styles are switched off after the line, so each <text> element stands alone.
				if (size > 0)
					out.append(GS).append("!\0");
				if (underline)
					out.append(ESC).append("-\0");
				if (bold)
					out.append(ESC).append("E\0");
				if (align > 0)
					out.append(ESC).append("a\0");
				break;
			case "feed":
				out.append(ESC).append('d').append((char) number(e, "lines", 1));
				break;
			case "cut":
				out.append(GS).append("VA\0");
				break;
			default:
				throw new IllegalArgumentException("unsupported escpos tag <" + e.getTagName() + ">");
		}
	}
	private static int number(Element e, String attribute, int defaultValue)
	{
		String value = e.getAttribute(attribute);
		// getAttribute returns an empty string for an absent attribute, which selects the default.
		// Non-numeric text throws NumberFormatException.
		return value.isEmpty() ? defaultValue : Integer.parseInt(value);
	}
}
