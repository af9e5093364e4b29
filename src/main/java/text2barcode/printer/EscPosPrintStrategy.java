package text2barcode.printer;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import juno.util.Strings;

import text2barcode.app.template.T2bReplacement;
import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.Log;

/**
 * EscPosPrintStrategy class implements the PrintStrategy interface for printing ESC/POS commands.
 */
public class EscPosPrintStrategy implements PrintStrategy {

    /**
     * Prints raw data.
     *
     * @param data     The data to be printed.
     * @param template The template used for printing.
     * @param executor The executor responsible for executing the print operation.
     * @throws Exception If there's an error during printing.
     */
    @Override
    public void printRaw(String data, T2bTemplate template, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy.printRaw: len:%s", data.length());

        // Prepare the content to be printed
        StringBuilder contentBuilder = new StringBuilder();
        appendIfNotEmpty(contentBuilder, template.prefix);
        contentBuilder.append(prepareLabelData(data, template));
        appendIfNotEmpty(contentBuilder, template.suffix);

        // Execute the print operation
        executor.execute(contentBuilder.toString(), template.codepage);
    }

    /**
     * Prepares the data for printing by applying replacements and inserting inputs.
     *
     * @param data     The data to be prepared.
     * @param template The template used for preparing the data.
     * @return The prepared data.
     */
    protected String prepareLabelData(String data, T2bTemplate template) {
        data = T2bReplacement.applyAllReplacements(data, template.replacements);
        return Input.insertInputsIntoData(data, template.textInyection);
    }

    /**
     * Appends a string to a StringBuilder if it's not empty.
     *
     * @param contentBuilder The StringBuilder to append to.
     * @param value           The string to be appended.
     */
    public static void appendIfNotEmpty(StringBuilder contentBuilder, String value) {
        if (Strings.isNotEmpty(value)) {
            contentBuilder.append(value);
        }
    }

    /**
     * Prints graphics to the printer.
     *
     * @param image    The image to be printed.
     * @param template The template used for printing.
     * @param executor The executor responsible for executing the print operation.
     * @throws Exception If there's an error during printing.
     */
    @Override
    public void printGraphics(PixelImage image, T2bTemplate template, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy.printGraphics: w:" + image.getWidth() + " h:" + image.getHeight());

        // Prepare the image for printing
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            writeToOutputStream(baos, template.prefix, template.codepage, executor);
            prepareLabelImage(baos, image, template);
            writeToOutputStream(baos, template.suffix, template.codepage, executor);
            // Execute the print operation
            executor.print(baos.toByteArray());
        }
    }

    /**
     * Writes the prepared content to an output stream.
     *
     * @param baos     The output stream to write to.
     * @param content  The content to be written.
     * @param charset  The character set for encoding the content.
     * @param executor The executor responsible for executing the print operation.
     * @throws Exception If there's an error during writing.
     */
    private static void writeToOutputStream(ByteArrayOutputStream baos, String content, String charset, PrintExecutor executor) throws Exception {
        if (Strings.isNotEmpty(content)) {
            String labelContent = executor.compile(content, charset);
            byte[] bytes = LabelContent.getBytes(labelContent, charset);
            baos.write(bytes);
        }
    }

    /**
     * Prepares the image for printing and writes it to the output stream.
     *
     * @param out      The output stream to write to.
     * @param image    The image to be prepared.
     * @param template The template used for preparing the image.
     * @throws IOException If there's an error during image preparation.
     */
    private void prepareLabelImage(OutputStream out, PixelImage image, T2bTemplate template) throws IOException {
        if (template.imageRotate != 0) {
            image = image.rotate(template.imageRotate);
        }

        int maxWidth = template.w == 0 ? Unit.MM.toDots(72.0F, template.printerDpi) : Unit.MM.toDots(template.w, template.printerDpi);
        int maxHeight = image.getHeight() * maxWidth / image.getWidth();
        PixelImage newImage = image.createResized(maxWidth, maxHeight);

        if (template.imageFilterType == T2bTemplate.ImageFilterType.DITHERED) {
            newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }

        EscPos esc = new EscPos(out);
        esc.init();
        esc.write(newImage, new BitImageConfig(127).setJustification(EscPos.Justification.Left_Default));
    }
}
