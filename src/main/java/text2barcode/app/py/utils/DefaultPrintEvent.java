/*
 * Mutable holder for one print job's content, charset, target printers and extra parameters, plus
 * a cancel flag that a handler sets and the caller reads afterwards.
 */
package text2barcode.app.py.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultPrintEvent implements PrintEvent
{
    
    private String content;
    private String charset;
    /**
     * Each printer is a map of properties; addPrinter appends to whichever list is held, so a list
     * given to the constructor or setter must accept add.
     */
    private List<Map<String, Object>> printers;
    private Map<String, Object> parameters;
    private boolean isCancelled;

    
    /**
     * Charset is not taken here and stays null until setCharset is called; the cancel flag starts
     * false.
     */
    public DefaultPrintEvent(String content, List<Map<String, Object>> printers, Map<String, Object> parameters) {
        this.content = content;
        this.printers = printers;
        this.parameters = parameters;
    }
    
    public DefaultPrintEvent() {
        // Empty mutable collections let addPrinter and addParameter work right away.
        this("", new ArrayList<>(), new LinkedHashMap<>());
    }

    @Override
    public String content() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String charset() {
        return charset;
    }
    
    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public List<Map<String, Object>> printers() {
        return printers;
    }
    
    public void setPrinters(List<Map<String, Object>> printers) {
        this.printers = printers;
    }
    
    public void addPrinter(Map<String, Object> printerInfo) {
        printers.add(printerInfo);
    }

    @Override
    public Map<String, Object> parameters() {
        return parameters;
    }
    
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
    
    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }
    
    @Override
    public boolean isCancelled() {
        return isCancelled;
    }
    
    @Override
    public void cancel() {
        // One-way: nothing in this class sets the flag back to false.
        isCancelled = true;
    }
    
    @Override
    public String toString() {
        return "SimplePrintEvent{" + "content=" + content + ", parameters=" + parameters + ", printers=" + printers + '}';
    }
    
}
