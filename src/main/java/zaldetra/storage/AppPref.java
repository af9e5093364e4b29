/*
 * Holds the application's persisted preferences and trial dates as one JSON-backed singleton. get
 * loads the file once through find, falling back to a default instance when the file is missing,
 * unreadable or empty, and later calls share that object. Callers change the public fields
 * directly, then call guardar or guardarOrFail to write the whole object back.
 */
package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.util.Calendar;

import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;
import zaldetra.utils.SwingUtil;

public final class AppPref {

    private static final File FILE = FileManager.file(FileManager.appDataDir, "data", "prefe.json");

    private static AppPref INSTANCE;

    @JsonProperty
    public String rutaArchivo = FileManager.USER_HOME;

    @JsonProperty
    public int layoutIndex = -1;

    @JsonProperty
    public boolean accionExportar = true;

    @JsonProperty
    public boolean accionImprimir = false;

    @JsonProperty
    public boolean recordarAyuda = true;

    @JsonProperty("date_a")
    public long fecha_inicio = 0L;

    @JsonProperty("date_b")
    public long fecha_fin = 0L;

    @JsonProperty("date_c")
    public long fecha_uso = 0L;

    @JsonProperty
    public String versionAct;

    @JsonProperty
    public String codAct = "";

    @JsonProperty
    public String emailCli = "";

    @JsonProperty
    public String key = "";

    @JsonProperty
    public String deviceId = null;

    @JsonProperty
    public int activaciones = -1;

    private AppPref() {

    }

    /**
     * Synchronized so concurrent first calls cannot both read the file and create two instances.
     */
    public static synchronized AppPref get() {
        if (INSTANCE == null) {
            INSTANCE = find();
        }
        return INSTANCE;
    }

    public void guardarOrFail() throws Exception {
        try {
            JsonMapper.getInstance().writeObject(FILE, this);
        } catch (Exception e) {
            // Every write error, whatever its cause, is replaced by this message naming the file.
            throw new Exception("The data could not be saved to the registry "
                    + FILE + ". You do not have the necessary permissions");
        }
    }

    /**
     * Same as guardarOrFail, but shows the error in a Swing dialog instead of throwing.
     */
    public void guardar() {
        try {
            guardarOrFail();
        } catch (Exception e) {
            SwingUtil.showError(null, e);
        }
    }

    private static AppPref find() {
        try {
            AppPref regedit = JsonMapper.getInstance().readObject(FILE, AppPref.class);
            return regedit == null ? new AppPref() : regedit;
        } catch (Exception e) {
            return new AppPref();
        }
    }

    /**
     * True only while the clock is not before fecha_uso and not past fecha_fin. With the defaults,
     * fecha_fin is 0, so any real time is past it and this returns false. A clock set back before
     * the last recorded use also gives false. On success, the current time becomes fecha_uso and
     * is saved whenever it differs from the stored value.
     */
    public boolean vigente() {

        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();

        if (fecha_uso > todayMillis) {
            return false;
        }
        if (todayMillis > fecha_fin) {
            return false;
        }

        if (fecha_uso != todayMillis) {
            // fecha de último uso para determinar
            // si en el futuro fecha de sistema no sea alterado
            fecha_uso = todayMillis;
            guardar();
        }

        return true;
    }

}
