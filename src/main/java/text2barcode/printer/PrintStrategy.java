/*
 * Defines the two ways a template's output reaches an executor: raw command text or a rendered
 * pixel image.
 */
package text2barcode.printer;

import com.dalvitro.sdk.graphics.PixelImage;

import text2barcode.app.template.T2bTemplate;

public interface PrintStrategy {

    void printRaw(String data, T2bTemplate template, PrintExecutor executor) throws Exception;

    void printGraphics(PixelImage image, T2bTemplate template, PrintExecutor executor) throws Exception;

}
