/*
 * Print job passed to handlers: content, charset, printers, parameters and a cancel flag.
 */
package text2barcode.app.py.utils;

import java.util.List;
import java.util.Map;

public interface PrintEvent 
{
    String content();
    String charset();
    List<Map<String, Object>> printers();
    Map<String, Object> parameters();
    boolean isCancelled();
    void cancel();
}
