package text2barcode.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.Calendar;

import juno.io.Paths;

import text2barcode.config.AppConfigs;
import text2barcode.db.JsonMapper;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * Implementación del patrón Singleton para almacenar los datos globales de la aplicación.
 */
public final class AppData {

    @JsonIgnore
    private static final String FILE_DB = Paths.join(FileManager.appDataDir, "pref", "app_pref.json");
    // Instancia única, inicializada inmediatamente.
    @JsonIgnore
    private static AppData instance = new AppData();


    @JsonProperty("date_a")    // fecha inicial de cliente activo.
    public long startDate;
    @JsonProperty("date_b")
    public long endDate;
    @JsonProperty
    public String versionAct;

    @JsonProperty("license")
    public String licenseKey;

    @JsonProperty
    public String emailCli;

    @JsonProperty("key")
    public String encryptedKey;

    @JsonProperty
    public String deviceId;

    @JsonProperty
    public boolean webAutoRun;

    @JsonProperty
    public int webPrintPort;

    @JsonProperty
    public int webPrintSport;

    @JsonProperty
    public String webFilterPrinter;

    @JsonProperty
    public boolean webEnabledTemplates;

    @JsonProperty
    public boolean webIsHardwareAcceleration;

    @JsonProperty
    public String webCodePage;

    @JsonProperty
    public String folderForFormats;

    // Private constructor prevents instantiation from outside the class (Singleton).
    private AppData() {
        this.startDate = 0;
        this.endDate = 0;
        // these are empty properties
        this.licenseKey = "";
        this.emailCli = "";
        this.encryptedKey = "";
        this.deviceId = null;
        // printer and server settings.
        this.webAutoRun = true;
        this.webPrintPort = 9100;
        this.webPrintSport = 9101;
        this.webEnabledTemplates = true;
        this.webIsHardwareAcceleration = true;
        this.webFilterPrinter = "";
        this.webCodePage = LabelPrintExecutor.DEFAULT_CODE_PAGE;
        this.folderForFormats = AppConfigs.FORMATS_DIRECTORY_PATH;
    }

    /**
     * Returns the single instance of the AppData class.
     *
     * @return The unique instance of AppData.
     */
    public static AppData get() {
        return instance;
    }

    public static synchronized AppData load() throws Exception {
        File file = FileManager.file(FILE_DB);
        if (file.exists()) {
            try {
                // 1. Read the JSON file and parse it back into the AppData object.
                instance = JsonMapper.getInstance().readObject(file, AppData.class);
                Log.d("AppData: Loaded from file successfully.");
            } catch (Exception e) {
                // Log the exception and rethrow to alert the calling code.
                Log.e("AppData: Failed to load AppData: " + e.getMessage());
                throw e;
            }
        } else {
            // No file exists, a new instance with default values is created.
            System.out.println("AppData: No existing AppData file found, initializing new instance.");
            instance = new AppData();
        }
        return instance;
    }

    /**
     * Saves the current state of the singleton AppData object to the JSON file.
     * This method must be called externally after any data modification.
     */
    public synchronized void guardarOrFail() throws Exception {

        File file = FileManager.file(FILE_DB);
        try {
            // Write the current state of the singleton instance to the file.
            JsonMapper.getInstance().writeObject(file, this);
            Log.d("AppData: saved to file successfully.");
        } catch (Exception e) {
            // Log the exception and wrap it to propagate a failure state.
            Log.e("AppData: Failed to save AppData: " + e.getMessage());
            throw new Exception("Failed to save AppData", e);
        }
    }

    /**
     * Verifica si la fecha actual no ha superado 'endDate'.
     *
     * @return {@code true} si la fecha actual es igual o anterior a 'endDate'.
     * {@code false} en caso contrario.
     */
    public boolean vigente() {
        // 1. Obtener la fecha y hora actual en milisegundos
        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();
        // Si la fecha actual es mayor que la fecha de fin, ya se venció.
        if (todayMillis > endDate) {
            return false;
        }
        // Si la fecha actual no ha superado la fecha de fin, devuelve true.
        return true;
    }
}
