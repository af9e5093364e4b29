/*
 * Builds the print executor for one job from the caller's extra printers plus, when the template
 * names a printer, a socket for that printer, all reporting to the listener set beforehand.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import text2barcode.app.template.T2bTemplate;

public class PrintExecutorFactory {

    private PrintListener printListener;

    public void setPrintListener(final PrintListener printListener) {
        this.printListener = printListener;
    }

    public PrintExecutor create(final T2bTemplate template, final List<PrinterSocket> extraPrinters) throws Exception {
        // Copies the caller's list so appending the template's printer never changes it; a null
        // list fails here.
        final LabelPrintExecutor executor = new LabelPrintExecutor(new ArrayList<>(extraPrinters), printListener);
        if (Strings.isNotEmpty(template.printername())) {
            executor.printers.add(PrinterSocketFactory.create(template));
        }
        return executor;
    }
}
