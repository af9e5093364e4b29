/*
 * Operations a handler may call: send content to printers, pause for user confirmation, and
 * convert an image to ZPL.
 */
package text2barcode.app.py.utils;

import java.util.List;
import java.util.Map;

public interface PrintService
{
    void send(String content, String charset, List<Map<String, Object>> printers) throws Exception;
    void pause(String message) throws InterruptedException;
    String convert_img_zpl(Map<String, Object> props) throws Exception;
}
