/*
 * Callbacks around a print job, each receiving the content, its charset and the target printer
 * sockets.
 */
package text2barcode.printer;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.util.List;

public interface PrintListener {

    /** @return false to cancel the print */
    boolean beforePrint(String content, String charset, List<PrinterSocket> printers) throws Exception;

    boolean afterPrint(String content, String charset, List<PrinterSocket> printers) throws Exception;

}
