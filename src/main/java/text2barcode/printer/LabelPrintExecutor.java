/*
 * Runs a print job end to end: compile parses directives through LabelContent and appends any
 * printers it finds to the shared printers list. print then asks the optional listener whether to
 * continue, sends the bytes and notifies the listener afterwards. A LicenseManager check picks the
 * path. With a valid licence the whole payload goes to each printer. Otherwise every send counts
 * against a persisted free-version limit, and ZPL jobs are split into one send per label copy.
 * Each send opens the printer, writes and closes it. Failures are reported through Events rather
 * than thrown.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Base64;
import juno.util.Convert;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.app.MainFrame;
import text2barcode.app.ads.AdvertisingDialog;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.service.FileWatcherError;
import text2barcode.storage.AppDemo;
import text2barcode.utils.Lang;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;

public class LabelPrintExecutor implements PrintExecutor {

    /**
     * Captures the ^PQ quantity and up to three optional comma-separated parameters. Only the
     * quantity is read, in splitZplIntoSegments.
     */
    static public final Pattern   PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");
	/**
	 * Chosen once at class load: windows-1252 on Windows, UTF-8 on every other OS.
	 */
	static public final String DEFAULT_CODE_PAGE = determineCodePage();

	/**
	 * Shared and mutable: compile appends to it on every call, so one executor reused across jobs
	 * keeps the printers from earlier jobs.
	 */
	public final List<PrinterSocket> printers;
	private PrintListener printListener;

	public LabelPrintExecutor(
			List<PrinterSocket> printers,
			PrintListener printListener
			) {
		this.printers = printers;
		this.printListener = printListener;
	}

	public LabelPrintExecutor(List<PrinterSocket> printers) {
		this(printers, null);
	}

	public LabelPrintExecutor() {
		this(new ArrayList<>());
	}

    private static String determineCodePage() {
        if (SystemUtils.IS_OS_WINDOWS) {
			return "windows-1252";
        } else if(SystemUtils.IS_OS_MAC_OSX) {
			return "UTF-8";
        } else {
			return "UTF-8";
        }
    }

	public void setPrintListener(PrintListener listener) {
		this.printListener = listener;
	}

	/**
	 * Without a listener the print always goes ahead; a listener returning false cancels the job.
	 */
	private boolean notifyBeforePrint(String content, String charset, List<PrinterSocket> printers) throws Exception {
		if(printListener != null) {
			return printListener.beforePrint(content, charset, printers);
		}
		return true;
	}

	private boolean notifyAfterPrint(String content, String charset, List<PrinterSocket> printers) throws Exception {
		if(printListener != null) {
			return printListener.afterPrint(content, charset, printers);
		}
		return true;
	}

	@Override
	public String compile(String content, String charset) throws Exception {
		LabelContent labelContent = LabelContent.compile(content);
		// Adds the printers named by inline directives to the targets used by a later print.
		this.printers.addAll(labelContent.printers);
		return labelContent.getContent(charset);
	}

	@Override
	public void execute(String content, String charset) throws Exception {
		content = compile(content, charset);
		print(content, charset);
	}

	@Override
	public void print(String content, String charset) throws Exception {		
		boolean isCancelled = !notifyBeforePrint(content, charset, printers);
		if (isCancelled) {
			Log.d("LabelPrintExecutor: Print canceled, skipping print execution.");
			return;
		}

		LicenseManager license = LicenseManager.get();
		// A valid licence sends the whole payload once per printer; otherwise the demo path
		// applies the per-send limit.
		if (license.canTry()) {
			byte[] data = LabelContent.getBytes(content, charset);
			sendToPrinters(data, this.printers);
		} else {
			printDemo(content, charset, this.printers);
		}

		notifyAfterPrint(content, charset, printers);
	}

	@Override
	public void print(byte[] content) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so the listener sees a string that
		// mirrors the raw bytes one to one.
		String strContent = LabelContent.getString(content, "ISO-8859-1");
		boolean isCancelled = !notifyBeforePrint(strContent, "ISO-8859-1", printers);
		if (isCancelled) {
			Log.d("LabelPrintExecutor: Print canceled, skipping print execution.");
			return;
		}

		LicenseManager license = LicenseManager.get();
		if (license.canTry()) {
			sendToPrinters(content, this.printers);
		} else {
			printDemo(content, this.printers);
		}

		notifyAfterPrint(strContent, "ISO-8859-1", printers);
	}

	/**
	 * Raw bytes are not split into labels, so each printer uses up exactly one demo count per job.
	 */
	private static void printDemo(
			byte[] content,
			List<PrinterSocket> printers
			) throws Exception {
		Log.d("LabelPrintExecutor.printDemo\n\t%s", Strings.join(printers, (p) -> p.name()));
		for (PrinterSocket p : printers) {
			printWithDemoLimitations(content, p);
		}
	}

	private static void printDemo(
			String content,
			String charset,
			List<PrinterSocket> printers
			) throws Exception {
		Log.d("LabelPrintExecutor.printDemo\n\t%s", Strings.join(printers, (p) -> p.name()));
		for (PrinterSocket p : printers) {
			// ZPL jobs are split so that each label copy is a separate send and counts separately
			// toward the demo limit.
			if(content.contains("^XZ")) {
				List<String> segments = splitZplIntoSegments(content);
				// The same random UUID is printed before and after the segments to mark them off
				// on stdout.
				final String uuid = UUID.randomUUID().toString();
				System.out.println("-------- " + uuid + " --------");
				Log.d("LabelPrintExecutor.segments count:%s", segments.size());
				for (String segment : segments) {
					byte[] data = LabelContent.getBytes(segment, charset);
					printWithDemoLimitations(data, p);
				}
				System.out.println("-------- " + uuid + " --------");
			} else {
				byte[] data = LabelContent.getBytes(content, charset);
				printWithDemoLimitations(data, p);
			}
		}
	}

	/**
	 * Example with a limit of 3: counts 0, 1 and 2 print and leave the count at 3. The fourth send
	 * shows the dialog. Accepting it sets the count to 1 and prints; declining throws.
	 */
	private static void printWithDemoLimitations(byte[] content, PrinterSocket p) throws Exception {
		final AppDemo demo = AppDemo.get();
		Log.d("LabelPrintExecutor.printWithDemoLimitations count='%s' printer='%s'", demo.count, p.name());
		if(demo.count < AppConfigs.getFreeVersionPrintLimit()) {
			demo.count++;
			// The count is saved before sending, so a send that fails still uses up one count.
			AppDemo.dao.save(demo);
			sendToPrinter(content, p);
		} else {
			if(displayAdvertisementDialog()) {
				demo.count = 1;
				AppDemo.dao.save(demo);
				sendToPrinter(content, p);
			} else {
				throw new Exception("Limited free version");
			}
		}
	}

	private static boolean displayAdvertisementDialog() {
		Log.d("LabelPrintExecutor.displayAdvertisementDialog");
		final MainFrame mainFrame = MainFrame.getInstance();
		final AdvertisingDialog dialog = new AdvertisingDialog(mainFrame, true);
		return dialog.showDialog(mainFrame);
	}

	/**
	 * Example: "^XA…^PQ3,0,1,Y\n^XZ" yields three copies of that label with every ^PQ command
	 * removed, each followed by "\n".
	 */
	private static List<String> splitZplIntoSegments(String content) {
		List<String> r = new ArrayList<>();
		List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", true);
		for (String zplSegment : zplSegments) {
			// Blank pieces, such as the text after the final ^XZ, produce no sends.
			if(Strings.isBlank(zplSegment)) {
				continue;
			}
			int copys = 1;
			Matcher matcher = PQ_PATTERN.matcher(zplSegment);
			if(matcher.find()) {
				final String cmd = matcher.group();
				final String[] args = cmd.replace("^PQ", "").split(",");
				// The quantity is the first comma field, e.g. "3" from "3,0,1,Y", with 1 as the
				// fallback. A quantity of 0 adds no copies at all.
				int q = Convert.toInt(args[0], 1);
				copys = q;
				zplSegment = matcher.replaceAll("");
			}
			for (int j = 0; j < copys; j++) {
				r.add(zplSegment+"\n");
			}
		}
		return r;
	}

	/**
	 * The payload is logged as Base64 so that binary bytes stay readable in the log.
	 */
	private static void sendContent(byte[] content, PrinterSocket printer) throws Exception {
		final String sBase64 = Base64.getEncoder().encodeToString(content);
		Log.d("LabelPrintExecutor.sendContent:\n\tcontent: %s\n\tprinter: '%s'",
				sBase64, printer.name());
		try {
			// Opening happens outside the write's try block, so close is only attempted after a
			// successful open.
			printer.open(4000L);
		} catch (Exception e) {
			throw new IOException("Could not connect to the printer '" + printer.name() + "'", e);
		}
		try {
			printer.write(content);
		} catch (Exception e) {
			throw new IOException("Error sending information to the printer '" + printer.name() + "'", e);
		} finally {
			// Runs whether or not the write failed, using the printer's own disconnection timeout.
			printer.close(printer.disconnectionTimeout);
		}
	}

	/**
	 * Every exception is caught and reported through Events.notifyError, so callers see no
	 * exception from a failed send.
	 */
	private static void sendToPrinter(byte[] content, PrinterSocket printer) throws Exception {
		try {
			sendContent(content, printer);
			Events.notifySuccess(Lang.get("job.printed.successfully.in", printer.name()));
		} catch (Exception err) {
			Events.notifyError(new FileWatcherError(err));
		}
	}

	/**
	 * An empty list takes the multi-printer branch, runs no iterations and sends nothing.
	 */
	private static void sendToPrinters(byte[] content, List<PrinterSocket> printers) throws Exception {
		if (printers.size() == 1) {
			sendToPrinter(content, printers.get(0));
		} else {
			List<Throwable> errors = new ArrayList<>();
			// Each printer is tried in turn; a failure does not stop the loop, and any exceptions
			// collected are joined with "; " into one IOException at the end.
			for (int i=0; i < printers.size(); i++) {
				PrinterSocket socket = printers.get(i);
				try {
					sendToPrinter(content, socket);
				} catch (Exception error) {
					errors.add(error);
				}
			}
			if(!errors.isEmpty()) {
				throw new IOException(Strings.join(errors, "; "));
			}
		}
	}

	/**
	 * Sample run: sends a sample ZPL label to stdout through an OutputStreamPrinter in UTF-8,
	 * using the same compile-then-print steps as execute.
	 */
	public static void main(String[] args) throws Exception {
		final LabelPrintExecutor executor = new LabelPrintExecutor();
		executor.printers.add(new OutputStreamPrinter(System.out));

		String zpl = 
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

		String charset = "UTF-8";

		final LabelContent labelContent = LabelContent.compile(zpl);
		executor.printers.addAll(labelContent.printers);

		String data = labelContent.getContent(charset);
		
		executor.print(data, charset);
	}

}
