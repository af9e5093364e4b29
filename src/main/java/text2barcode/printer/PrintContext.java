package text2barcode.printer;

import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.printer.PrinterSocket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import juno.io.IOUtils;
import juno.util.Lists;
import juno.util.Strings;

import text2barcode.app.csv.T2bLabelCsv;
import text2barcode.app.template.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.modules.graphics.ImageSequence;
import text2barcode.modules.graphics.PdfImage;
import text2barcode.utils.CsvReader;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.ZaldeTraUtils;

public class PrintContext {
    public final T2bTemplate template;
    public final PrintStrategy printStrategy;
    public final PrintExecutorFactory executorFactory;

    public PrintContext(final T2bTemplate template, final PrintStrategy printStrategy, final PrintExecutorFactory executorFactory) {
        this.template = template;
        this.printStrategy = printStrategy;
        this.executorFactory = executorFactory;
    }

    public PrintContext(final T2bTemplate template, final PrintExecutorFactory executorFactory) {
        this(template, PrintStrategyFactory.createStrategy(template), executorFactory);
    }

    public PrintContext(final T2bTemplate template, final PrintStrategy printStrategy) {
        this(template, printStrategy, new PrintExecutorFactory());
    }

    public PrintContext(final T2bTemplate template) {
        this(template, PrintStrategyFactory.createStrategy(template), new PrintExecutorFactory());
    }

    /**
     * Prints raw data directly to a physical printer.<br>
     * If the specified data is copied fragments it splits and print all these.
     *
     * @param data          The raw printing data.
     * @param extraPrinters Unique list of extra printers.
     * @throws Exception Any exception.
     */
    public void printRaw(final String data, final List<PrinterSocket> extraPrinters) throws Exception {
        /*
        If the specified data is copied fragments it splits these and print all these.
         */
        if (data.contains("xDivider")) {
            final String[] split = data.split("xDivider");
            for (final String fragment : split) {
                final PrintExecutor executor = executorFactory.create(template, extraPrinters);
                printStrategy.printRaw(fragment, template, executor);
            }
        } else {
            final PrintExecutor executor = executorFactory.create(template, extraPrinters);
            printStrategy.printRaw(data, template, executor);
        }

    }

    /**
     * Prints raw data directly to a physical printer.<br>
     * If the specified data is copied fragments it splits and print all these.
     *
     * @param data The raw printing data.
     * @throws Exception Any exception.
     */
    public void printRaw(final String data) throws Exception {
        printRaw(data, Collections.emptyList());
    }

    /**
     * Prints raw data directly to a physical printer.<br>
     * If the specified data is copied fragments it splits and print all these.
     *
     * @param inputStream   An {@code InputStream} for the raw data to be printed.
     * @param extraPrinters Unique list of extra printers.
     * @throws Exception Any exception.
     */
    public void printRaw(final InputStream inputStream, final List<PrinterSocket> extraPrinters) throws Exception {
        try (final InputStream in = inputStream) {
            final String data = IOUtils.readString(in);
            printRaw(data, extraPrinters);
        }
    }

    /**
     * Prints raw data directly to a physical printer.<br>
     * If the specified data is copied fragments it splits and print all these.
     *
     * @param inputStream An {@code InputStream} for the raw data to be printed.
     * @throws Exception Any exception.
     */
    public void printRaw(final InputStream inputStream) throws Exception {
        printRaw(inputStream, Collections.emptyList());
    }

    /**
     * Prints a <b>single image</b> directly to a physical printer.
     *
     * @param image         The specified image to print.
     * @param extraPrinters Unique list of extra printers.
     * @throws Exception Any exception.
     */
    public void printImage(final BufferedImage image, final List<PrinterSocket> extraPrinters) throws Exception {
        final PrintExecutor executor = executorFactory.create(template, extraPrinters);
        final PixelImageSwing imageSwing = new PixelImageSwing(image);
        printStrategy.printGraphics(imageSwing, template, executor);
    }

    /**
     * Prints a <b>single image</b> directly to a physical printer.
     *
     * @param image The specified image to print.
     * @throws Exception Any exception.
     */
    public void printImage(final BufferedImage image) throws Exception {
        printImage(image, Collections.emptyList());
    }

    /**
     * Prints an image of the specified input stream directly to a physical printer.
     *
     * @param inputStream   An {@code InputStream} with the image data to be loaded.
     * @param extraPrinters Unique list of extra printers.
     * @throws Exception Any exception.
     */
    public void printImage(final InputStream inputStream, final List<PrinterSocket> extraPrinters) throws Exception {
        try (final InputStream in = inputStream) {
            final BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new Exception("Unsupported image format");
            }
            printImage(image, extraPrinters);
        }
    }

    /**
     * Prints an image of the specified input stream directly to a physical printer.
     *
     * @param inputStream An {@code InputStream} with the image data to be loaded.
     * @throws Exception Any exception.
     */
    public void printImage(final InputStream inputStream) throws Exception {
        printImage(inputStream, Collections.emptyList());
    }

    /**
     * Prints images from the specified sequence directly to a physical printer.
     *
     * @param images        Sequence of images to be printed.
     * @param extraPrinters Unique list of extra printers.
     * @throws Exception Any exception.
     */
    public void printImageSequence(final ImageSequence images, final List<PrinterSocket> extraPrinters) throws Exception {
        try (images) {
            while (images.hasMoreElements()) {
                final BufferedImage image = images.nextElement();
                printImage(image, extraPrinters);
            }
        }
    }

    /**
     * Prints images from the specified sequence directly to a physical printer.
     *
     * @param images Sequence of images to be printed.
     * @throws Exception Any exception.
     */
    public void printImageSequence(final ImageSequence images) throws Exception {
        printImageSequence(images, Collections.emptyList());

    }

    public void printCsv(final File file) throws Exception {
        final T2bLabelCsv defaultFormat = T2bLabelCsv.findByUid(template.formatUid);
        final String dynamicColumnName = Strings.subStr(template.formatUid, "%", "%");
        try (final CsvReader csvReader = new CsvReader.Builder(file, template.fileCharset)
                .setSkipHeaderRecord(template.firstRecordAsHeader)
                .setDelimiter(template.fileDelimiter)
                .setIgnoreEmptyLines(true)
                .build()) {

            Log.d("PrintContext.printCsv:\n\tfile:" + file + "\n\tcolumns:" + csvReader.getColumnNames()
                    + "\n\tformatUid:" + template.formatUid
                    + "\n\tfirstRecordAsHeader:" + template.firstRecordAsHeader
                    + "\n\tfileDelimiter:" + template.fileDelimiter);

            while (csvReader.next()) {
                final List<PrinterSocket> extraPrinters = new ArrayList<>();
                final String aggregatedCsvValues = joinValues(csvReader);
                final PrinterSocket extractedPrinter = extractPrinter(aggregatedCsvValues);
                final T2bLabelCsv extractedFormat = extractLabelFormat(aggregatedCsvValues);

                if (extractedPrinter != null) {
                    extraPrinters.add(extractedPrinter);
                }

                /*
                1. file template contains specific format -> print the row using specific format.
                2. record contains specific format -> print the row with it.
                3. record contains specific format on certain column.
                 */
                if (defaultFormat != null) {
                    final String data = formatLabelCode(csvReader, defaultFormat);
                    printRaw(data, extraPrinters);

                } else {
                    final String dynamicColumnValue = csvReader.getValue(dynamicColumnName);
                    final T2bLabelCsv dynamicFormat = T2bLabelCsv.findByName(dynamicColumnValue);

                    if (dynamicFormat != null) {
                        final String data = formatLabelCode(csvReader, dynamicFormat);
                        printRaw(data, extraPrinters);
                    }
                }
                if (extractedFormat != null) {
                    final String data = formatLabelCode(csvReader, extractedFormat);
                    printRaw(data, extraPrinters);
                }

            }
        }
    }

    private static String joinValues(final CsvReader csvReader) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < csvReader.getValueCount(); i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(csvReader.getValue(i));
        }
        return sb.toString();
    }

    private static PrinterSocket extractPrinter(final String csvValues) {
        final List<PrinterSocket> printers = new ArrayList<>();
        LabelContent.extractPrinterNames(csvValues, printers);
        return Lists.getLast(printers);
    }

    private static T2bLabelCsv extractLabelFormat(final String csvValues) {
        final List<T2bLabelCsv> formats = new ArrayList<>();
        LabelContent.extractLabelFormats(csvValues, formats);
        return Lists.getLast(formats);
    }

    private static String formatLabelCode(final CsvReader csvReader, final T2bLabelCsv format) {
        String code = format.code;
        final List<String> columnNames = csvReader.getColumnNames();
        for (int columnIndex = 0; columnIndex < csvReader.getValueCount(); columnIndex++) {
            final String columnName = columnNames == null ? Integer.toString(columnIndex) : columnNames.get(columnIndex);
            final String value = csvReader.getValue(columnIndex);
            code = code.replace("%" + columnName + "%", value);
        }
        return code;
    }

    /**
     * Print a file.
     *
     * The output is depend of the printer and template type.
     *
     * @param file The file to print.
     */
    public void printFile(final File file) throws Exception {
        switch (template.filePrintMode) {
            case RAW:
                printRaw(new FileInputStream(file));
                break;
            case PDF:
                final File pdf = template.shouldCropPdf ? ZaldeTraUtils.cutPdf(template, file) : file;
                if (template.shouldCropPdf) {
                    Events.notifyLog(Lang.get("file.cutted", file.getName()));
                }
                printImageSequence(new PdfImage(pdf));
                break;
            case IMAGE:
                printImage(new FileInputStream(file));
                break;
            case CSV:
                printCsv(file);
                break;
            default:
                ;
        }
    }
}
