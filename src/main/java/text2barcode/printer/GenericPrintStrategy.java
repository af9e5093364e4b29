/*
 * Sends text labels to a printer with only template processing applied. The template prefix, the
 * transformed data and the suffix are joined and passed, with the template's codepage, to the
 * executor; images are refused.
 */
package text2barcode.printer;

import com.dalvitro.sdk.graphics.PixelImage;

import juno.util.Strings;

import text2barcode.app.template.T2bReplacement;
import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.Log;

public class GenericPrintStrategy implements PrintStrategy {
    @Override
    public void printRaw(String data, T2bTemplate template, PrintExecutor executor) throws Exception {
        Log.d("GenericPrintStrategy.printRaw: len:%s", data.length());

        // Prepare the content to be printed
        StringBuilder contentBuilder = new StringBuilder();
        appendIfNotEmpty(contentBuilder, template.prefix);
        // An empty prefix or suffix adds nothing around the data.
        contentBuilder.append(prepareLabelData(data, template));
        appendIfNotEmpty(contentBuilder, template.suffix);

        // Execute the print operation
        executor.execute(contentBuilder.toString(), template.codepage);
    }

    protected String prepareLabelData(String data, T2bTemplate template) {
        // Replacements run before textInyection is inserted, so replacement rules never touch the
        // inserted text.
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        return Input.insertInputsIntoData(data, template.textInyection);
    }

    public static void appendIfNotEmpty(StringBuilder contentBuilder, String value) {
        if (Strings.isNotEmpty(value)) {
            contentBuilder.append(value);
        }
    }

    @Override
    public void printGraphics(PixelImage image, T2bTemplate template, PrintExecutor executor) throws Exception {
        Log.d("GenericPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());
        // Always throws after logging the image size, so image printing needs a different
        // strategy.
        throw new UnsupportedOperationException("Generic mode does not support images");
    }
}
