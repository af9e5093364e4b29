/*
 * Defines a persisted print template. It covers how jobs arrive (folder scan or a LAN port), how
 * they are read (file print mode), which printer receives them with what label geometry, how text
 * is rewritten (prefix, suffix, replacements, Python script), and what happens to scanned files
 * afterwards. Instances are stored through the shared JsonDao, and several JSON property names
 * differ from the field names. Helper methods derive the printer identifier, gap versus continuous
 * media, the list of scanned extensions, a cached File for the scan folder and an ordering. Static
 * helpers copy an older database file, and printTest prints a bundled icon.
 */
package text2barcode.app.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import juno.io.Paths;
import juno.util.Strings;

import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;

import text2barcode.db.JsonDB;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.printer.PrintContext;
import text2barcode.utils.FileManager;

@JsonTypeName("template")
public class T2bTemplate extends JsonModel implements Comparable<T2bTemplate> {

    /**
     * A single DAO shared by every template for loading and saving.
     */
    public static final JsonDao<T2bTemplate> dao = JsonDB.getDao(T2bTemplate.class);

    public enum ServiceType {
        fileScan, lanShare
    }

    /**
     * Each mode lists the file extensions it accepts; "txt" belongs to both RAW and CSV.
     */
    public enum FilePrintMode {

        RAW("txt", "zpl", "prn"),
        PDF("pdf"),
        IMAGE("bmp", "gif", "jpeg", "jpg", "png"),
        CSV("csv", "txt");

        public String[] extensions;

        private FilePrintMode(String... extensions) {
            this.extensions = extensions;
        }

        /**
         * Joins the extensions with commas; for RAW the result is "txt,zpl,prn".
         */
        public String joinExtensions() {
            return Strings.join(extensions, ",");
        }
    }

    /**
     * Template name
     */
    @JsonProperty
    public String name;

    /**
     * lan file
     */
    @JsonProperty
    public ServiceType serviceType = ServiceType.fileScan;

    // 0 -> RAW
    // 1 -> PDF
    // 2 -> IMAGE
    // 3 -> CSV    
    @JsonProperty
    public FilePrintMode filePrintMode = FilePrintMode.RAW;

    /**
     * The stored JSON names differ from the field names, so changing one of these strings stops
     * existing data from loading into the field.
     */
    @JsonProperty("printeropt")
    public int printerType = PrinterType.DRIVER;
    @JsonProperty("printerip")
    public String printerUid;
    @JsonProperty("printername")
    public String printerName;
    @JsonProperty("printerpath")
    public String printerPath;
    @JsonProperty("printerpdf")
    public String printerPdf;

    @JsonProperty
    public boolean isHardwareAcceleration = true;

    @JsonProperty("dpi")
    public int printerDpi = 203;

    @JsonProperty
    public int printerMode = PrinterMode.NONE;

    @JsonProperty
    public float w;

    @JsonProperty
    public float h;

    @JsonProperty
    public boolean isGap = true;

    @JsonProperty
    public float gap = 3;

    @JsonProperty("ditheringOpt")
    public int imageFilterType = ImageFilterType.DITHERED;

    @JsonProperty("imageRotate")
    public int imageRotate = 0;

    @JsonProperty
    public String codepage = LabelPrintExecutor.DEFAULT_CODE_PAGE;

    @JsonProperty
    public String prefix;

    @JsonProperty
    public String suffix;

    @JsonProperty
    @JsonDeserialize(using = T2bReplacement.DeserializerList.class)
    public List<T2bReplacement> replacements = new ArrayList<>();

    @JsonProperty
    public String textInyection = "";

    // file
    @JsonProperty
    public String path;

    @JsonProperty
    public String lookFileExt = "txt,prn";

    @JsonProperty
    public boolean isLookFileName;

    @JsonProperty
    public String lookFileName = "";

    @JsonProperty
    public boolean isUnzip = true;

    @JsonProperty
    public boolean removeResiduesTheZip = true;

    @JsonProperty
    public boolean isUnzipToSameFolder = true;

    @JsonProperty
    public String postChangeExt = "dat";

    /**
     * Holds one of the PostFileAction values: by default the file's extension is changed to
     * postChangeExt, and DELETE is the alternative.
     */
    @JsonProperty
    public int postFileAction = PostFileAction.CHANGE_EXT;

    // lan
    @JsonProperty
    public int listenPort = 9100;

    // csv
    @JsonProperty
    public String formatUid;

    @JsonProperty
    public String fileConfigurator;

    @JsonProperty
    public boolean firstRecordAsHeader = true;

    @JsonProperty
    public String fileDelimiter = ",";

    /**
     * The charset used to read CSV input; Jackson serializes it by name.
     */
    @JsonProperty
    public Charset fileCharset = StandardCharsets.ISO_8859_1;

    // Pdf
    @JsonProperty
    public boolean shouldCropPdf = false;

    // Python Script
    @JsonProperty
    public boolean isPythonScriptEnabled = false;

    @JsonProperty
    public String pythonScript;

    /**
     * PostFileNameAction
     */
    public interface PostFileAction {

        int DELETE = 0;

        int CHANGE_EXT = 1;

    }

    public interface ImageFilterType {

        int BLACK_WHITE = 0;

        int DITHERED = 1;
    }

    public interface PrinterType {

        int DRIVER = 0;
        int NETWORK = 1;
        int USB = 2;
        int FILE = 3;
    }

    public interface PrinterMode {

        int NONE = 0;
        int LABEL_MODE = 1;
        int RECEIPT_MODE = 2;
    }

    /**
     * The identifier used depends on printerType: driver name, network uid or file path. USB and
     * any other value give "", and the selected field may itself be null.
     */
    public String printername() {
        if (this.printerType == PrinterType.DRIVER) {
            return this.printerName;
        } else if (this.printerType == PrinterType.NETWORK) {
            return this.printerUid;
        } else if (this.printerType == PrinterType.FILE) {
            return this.printerPath;
        } else {
            return "";
        }
    }

    /**
     * Gap media needs both the flag and a positive size, so isGap true with gap 0 counts as
     * continuous.
     */
    public boolean is_gap() {
        return isGap && gap > 0;
    }

    public boolean is_continuous() {
        return !is_gap();
    }

    public String[] fileExtensionScanAsArray() {
        // Splits on commas, drops blank entries and trims the rest; "txt, ,prn " gives ["txt",
        // "prn"]. A null lookFileExt throws NullPointerException.
        return Pattern.compile(",").splitAsStream(lookFileExt)
                .filter(it -> !it.isBlank())
                .map(String::trim)
                .toArray(String[]::new);
    }

    /**
     * Cached File for path, reused while the path string stays the same.
     */
    private File pathCache;

    public File path() {
        if (path == null) {
            return null;
        }
        // The cache is rebuilt whenever path has changed since the last call.
        if (pathCache == null || !pathCache.getPath().equals(path)) {
            pathCache = new File(path);
        }
        return pathCache;
    }

    @Override
    public int compareTo(T2bTemplate other) {
        // Templates that filter by file name sort before those that do not and are ordered by
        // lookFileName among themselves; all other templates compare as equal.
        if (this.isLookFileName) {
            if (other.isLookFileName) {
                return this.lookFileName.compareTo(other.lookFileName);
            } else {
                return -1;
            }
        } else {
            return other.isLookFileName ? 1 : 0;
        }
    }

    public static File getOldDataBaseFile() {
        // Path of the older database under the user data folder.
        return new File(Paths.join(FileManager.userData(), "Text2 Barcode", "data", "template.json"));
    }

    public static File copyOldDataBaseToTtb() throws Exception {
        final File oldDataBase = getOldDataBaseFile();
        if (!oldDataBase.exists()) {
            // Prints the missing path to stderr before failing.
            System.err.println(oldDataBase);
            throw new Exception("There is no data from an old version");
        }
        // Copies the old file into a new temporary file with the .ttb suffix and returns what
        // FileManager.copy returns.
        return FileManager.copy(oldDataBase, File.createTempFile("template", ".ttb"));
    }

    @Override
    public String toString() {
        // Shows the template name, which may be null.
        return name;
    }

    public void printTest() throws Exception {
        // The icon is loaded from the classpath; if it is missing, getSystemResource returns null
        // and ImageIO.read throws IllegalArgumentException.
        final BufferedImage image = ImageIO.read(ClassLoader.getSystemResource("text2barcode/img/icon.png"));
        // The print context is built from this template, so it uses the template's own printer and
        // label settings.
        final PrintContext printContext = new PrintContext(this);
        printContext.printImage(image);
    }

}
