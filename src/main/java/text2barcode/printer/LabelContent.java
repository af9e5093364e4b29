/*
 * Turns raw print-job text into a LabelContent that holds the cleaned body plus whatever was
 * pulled out of it: input placeholders, target printers, resize factors and label formats. compile
 * runs four extract methods in a fixed order. Each one scans the current text with its pattern,
 * adds what it finds to an output list and returns the text with the matching directive lines
 * removed or replaced. getContent later turns the stored body into the final output: it fills in
 * inputs, applies the last resize and converts the result to ESC/POS commands for the given
 * charset.
 */
package text2barcode.printer;

import com.dalvitro.sdk.escpos.EscPosXmlParse;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.zpl.ZplResize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Lists;
import juno.util.Strings;

import text2barcode.app.csv.T2bLabelCsv;
import text2barcode.utils.Log;
import text2barcode.utils.Utils;

public class LabelContent {

	/**
	 * Matches a printer-name directive, upper or lower case only, up to the end of its line, since
	 * "." stops at line terminators.
	 */
	private static final Pattern PATTERN_PRINTER_NAME = Pattern.compile("(printername|PRINTERNAME):.+");
	private static final Pattern PATTERN_IP_PORT = Pattern.compile( "\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b((\\r\\n)|(\\n))(\\d+)");
	/**
	 * The character between the two digit runs is an unescaped ".", so it matches any character,
	 * not only a decimal point.
	 */
	private static final Pattern PATTERN_RESIZE = Pattern.compile("RESIZE +([0-9]+).([0-9]+)");
	private static final Pattern PATTERN_LABEL_FORMAT = Pattern.compile("(labelformat|LABELFORMAT):.+");

	public final String content;
	/**
	 * Built from the text as it was before any directive was removed or any label format code was
	 * inserted.
	 */
	public final List<Input> inputs;
	public final List<PrinterSocket> printers;
	public final List<T2bLabelCsv> labelFormats;
	public final List<ZplResize> zplResizes;

	public LabelContent(
			String content,
			List<Input> inputs,
			List<PrinterSocket> printers,
			List<T2bLabelCsv> labelFormats,
			List<ZplResize> zplResizes
			) {
		this.content = content;
		this.inputs = inputs;
		this.printers = printers;
		this.labelFormats = labelFormats;
		this.zplResizes = zplResizes;
	}

	/**
	 * Compiles the content of the print job.
	 * Also supports inline directives such as <code>printername: name or ip</code>.
	 */
	static public LabelContent compile(String content) {
		Log.d("LabelContent.compile: len:%s", content.length());
		// Inputs are queried before the extract steps, so placeholders that only appear inside an
		// inserted label format's code are not in this list.
		List<Input> inputs = Input.query(content);
		List<PrinterSocket> printers = new ArrayList<>();
		List<ZplResize> zplResizes = new ArrayList<>();
		List<T2bLabelCsv> labelFormats = new ArrayList<>();

		// Order matters: label formats are expanded last, so PRINTERNAME, IP/port or RESIZE
		// directives inside a format's code are not extracted.
		content = extractPrinterNames(content, printers);
		content = extractPrinterByIp(content, printers);
		content = extractResizeCommands(content, zplResizes);
		content = extractLabelFormats(content, labelFormats);

		return new LabelContent(
				content,
				inputs,
				printers,
				labelFormats,
				zplResizes
				);
	}

	static public String extractPrinterNames(String content, List<PrinterSocket> out) {
		Matcher matcher = PATTERN_PRINTER_NAME.matcher(content);
		while(matcher.find()) {
			String printername = matcher.group();
			String name = printername.replaceFirst("(?i)printername: ?", "");
			// An IP address becomes a network printer on the fixed port 9100; any other name is
			// treated as a driver printer name.
			out.add(Utils.isIP(name)
					? new NetPrinter(name, 9100)
					: new DriverPrinter(name)
					);
			// The matcher still walks the original string, so two identical directive lines add
			// two printers, even though this replace removes both at once.
			content = content.replace(printername, "");
		}
		return content;
	}

	static public String extractPrinterByIp(String content, List<PrinterSocket> out) {
		Matcher matcher = PATTERN_IP_PORT.matcher(content);
		// Only the first IP/port pair is used, and the whole matched text, including the line
		// break, is removed.
		if(matcher.find()) {
			String ipAndPort = matcher.group();

			Matcher ipMatcher = Utils.IP_PATTERN.matcher(ipAndPort);
			if(ipMatcher.find()) {
				Matcher portMatcher = Pattern.compile("\\d+$").matcher(ipAndPort);
				if(portMatcher.find()) {
					// The port is the trailing digit run of the match, with 9100 passed as the
					// fallback.
					int port = Convert.toInt(portMatcher.group(), 9100);
					out.add(new NetPrinter(ipMatcher.group(), port));
				}
			}
			content = content.replace(ipAndPort, "");
		}
		return content;
	}

	static public String extractResizeCommands(String content, List<ZplResize> out) {		
		Matcher matcher = PATTERN_RESIZE.matcher(content);
		while (matcher.find()) {
			String resize = matcher.group();
			// For "RESIZE 0.75", removing "RESIZE " leaves "0.75", which becomes the factor 0.75.
			float factor = Convert.toFloat(resize.replace("RESIZE ", ""));
			ZplResize zplResize = new ZplResize();
			zplResize.factor = factor;
			out.add(zplResize);
			content = content.replace(resize, "");
		}
		return content;
	}

	static public String extractLabelFormats(String content, List<T2bLabelCsv> out) {
		Matcher matcher = PATTERN_LABEL_FORMAT.matcher(content);
		while (matcher.find()) {
			String labelformat = matcher.group();
			String name = labelformat.replaceFirst("(?i)labelformat: ?", "");
			T2bLabelCsv format = T2bLabelCsv.findByName(name);
			if(format != null) {
				out.add(format);
				// A known format's directive line is replaced in place by that format's code, so
				// the code lands where the directive was.
				content = content.replace(labelformat, format.code);
			} else {
				// An unknown format name is reported on stderr and its directive is removed, so
				// the rest of the job still compiles.
				System.err.println("not found label format: " + name);
				content = content.replace(labelformat, "");
			}
		}
		return content;
	}

	public String getContent(String charset) throws Exception {
		Log.d("LabelContent.getContent: charset:%s", charset);
		String newContent = content;
		// The order of steps is fixed: inputs are substituted first, then the resize scales the
		// text, then the text is parsed as ESC/POS XML.
		newContent = Input.replaceInputsInContent(newContent, inputs);
		// Only the last RESIZE directive takes effect; earlier ones are kept in the list but not
		// applied.
		final ZplResize lastResize = Lists.getLast(zplResizes);
		if(lastResize != null) {
			Log.d("LabelContent.apply: resize:" + lastResize.factor);
			newContent = lastResize.scale(newContent);
		}
		EscPosXmlParse xmlParse = EscPosXmlParse.parseXml(newContent, false);
		return xmlParse.convertToEscPosCommands(charset);
	}

	public static byte[] getBytes(String content, String charset) throws IOException {
        // An empty charset falls back to the platform default charset of String.getBytes().
        if(Strings.isEmpty(charset)) {
			return content.getBytes();
        }
		return content.getBytes(charset);
	}

    /**
     * Inverse of getBytes: an empty charset decodes with the platform default charset.
     */
    public static String getString(byte[] bytes, String charset) throws IOException {
        if(Strings.isEmpty(charset)) {
			return new String(bytes);
        }
		return new String(bytes, charset);
    }

	/**
	 * Sample run: compiles a job with all three directive types plus an input, then prints each
	 * extracted list and the final converted output.
	 */
	public static void main(String[] args) throws Exception {
		String data = "PRINTERNAME: 192.168.0.1\n" +
				"RESIZE 0.75\n" +
				"LABELFORMAT:5 Registros\n" +
				"^XA\n" +
				"^MNN\n" +
				"^PW609\n" +
				"^LL403\n" +
				"^PON\n" +
				"^CI28\n" +
				"^FO38,30^GB545,349,5^FS\n" +
				"^FO85,60^A0N,33,33^FH^FD@INPUT('text','Ingresa un texto')^FS\n" +
				"^FO170,100^A0N,33,33^FH^FD$ Dollar - € Euro^FS\n" +
				"^FO170,130^A0N,33,33^FH^FDL Lambda - ¥ Yen^FS\n" +
				"^FO150,180^A0N,33,33^FH^FDSpecial characters: ^FS\n" +
				"^FO150,210^A0N,33,33^FH^FDñ á é í ó ú characters^FS\n" +
				"^BY2,2,44^FO90,280^BCN,,Y,N\n" +
				"^FD123456789012^FS\n" +
				"^FO465,20^BQN,2,4\n" +
				"^FH\\^FDLA,123456789012^FS\n" +
				"^PQ1,0,1,Y\n" +
				"^XZ\n"
				;
		LabelContent labelContent = compile(data);
		System.out.println("--- INPUT ---");
		for(Input input : labelContent.inputs) {
			System.out.println(input.name);
		}
		System.out.println("--- PRINTERNAME ---");
		for(PrinterSocket printer : labelContent.printers) {
			System.out.println(printer.name());
		}
		System.out.println("--- LABELFORMAT ---");
		for (T2bLabelCsv labelFormat : labelContent.labelFormats) {
			System.out.println(labelFormat.name);
		}
		System.out.println("--- RESIZE ---");
		for (ZplResize zplResize : labelContent.zplResizes) {
			System.out.println(zplResize.factor);
		}
		System.out.println("---");
		System.out.println(labelContent.getContent("UTF-8"));
		System.exit(0);
	}

}
