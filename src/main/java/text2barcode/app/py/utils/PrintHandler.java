/*
 * Hooks called before and after a print, given the job and a service.
 */
package text2barcode.app.py.utils;

public interface PrintHandler
{
    void beforePrint(PrintEvent event, PrintService service);
    void afterPrint(PrintEvent event, PrintService service);
}
