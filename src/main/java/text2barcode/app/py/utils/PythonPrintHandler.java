/*
 * Bridges printer PrintListener callbacks to a PrintHandler. Before and after each print it turns
 * the sockets back into printer maps, wraps them with the content, charset and this object's
 * shared parameters in a fresh DefaultPrintEvent, and hands that to the handler along with a new
 * DefaultPrintService. The returned boolean is false when the handler cancelled the event. Factory
 * methods prefill parameters that describe the service which triggered the print.
 */
package text2barcode.app.py.utils;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import text2barcode.printer.PrintListener;
import text2barcode.printer.PrinterSocketFactory;

public class PythonPrintHandler implements PrintListener
{

    /**
     * Shared by every event this object builds, so keys a handler adds during beforePrint are
     * still present in afterPrint.
     */
    final Map<String, Object> parameters;
    final PrintHandler handler;
    /**
     * Passed to each DefaultPrintService; when null, a NO answer in pause throws instead.
     */
    DefaultPrintService.PrintCancelListener cancelListener;

    
    public PythonPrintHandler(PrintHandler handler, Map<String, Object> parameters) {
        this.handler = handler;
        this.parameters = parameters;
    }
    
    public PythonPrintHandler(PrintHandler handler) {
        this(handler, new LinkedHashMap<>());
    }

    /**
     * Files are stored as path strings, and the index and total as given.
     */
    public static PythonPrintHandler createFromFileScan(PrintHandler eventHandler, String directoryScanned, File fileDetected, File currentFile, int currentIndex, int totalFiles) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type_service", "file-scan");
        params.put("directory_scanned", directoryScanned);
        params.put("file_detected", fileDetected.getPath());
        params.put("current_file", currentFile.getPath());
        params.put("current_file_index", currentIndex);
        params.put("total_file_count", totalFiles);
        return new PythonPrintHandler(eventHandler, params);
    }

    public static PythonPrintHandler createFromLanShare(PrintHandler eventHandler, String ipAddress, int port) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type_service", "lan-share");
        params.put("lan_host", ipAddress);
        params.put("lan_port", port);
        return new PythonPrintHandler(eventHandler, params);
    }
    
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
    
    public void setCancelListener(DefaultPrintService.PrintCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    
    @Override
    public boolean beforePrint(String content, String charset, List<PrinterSocket> sockets) throws Exception {
        List<Map<String, Object>> printersMap = PrinterSocketFactory.createPrintersFromSockets(sockets);
        DefaultPrintEvent event = new DefaultPrintEvent(content, printersMap, parameters);
        event.setCharset(charset);
        // A new service per call carries the current cancel listener, so setCancelListener must be
        // called before the print to take effect.
        DefaultPrintService callback = new DefaultPrintService();
        callback.setCancelListener(cancelListener);
        handler.beforePrint(event, callback);
        // True lets printing proceed; a handler calling event.cancel() makes it false.
        return !event.isCancelled();
    }
        
    @Override
    public boolean afterPrint(String content, String charset, List<PrinterSocket> sockets) throws Exception {
        List<Map<String, Object>> printersMap = PrinterSocketFactory.createPrintersFromSockets(sockets);
        DefaultPrintEvent event = new DefaultPrintEvent(content, printersMap, parameters);
        event.setCharset(charset);
        DefaultPrintService callback = new DefaultPrintService();
        callback.setCancelListener(cancelListener);
        handler.afterPrint(event, callback);
        return !event.isCancelled();
    }   
}
