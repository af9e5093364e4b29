package text2barcode.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Async;
import juno.io.Paths;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;

import text2barcode.api.PortalApi;
import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * Gestionaa el estado de la persistencia de la ventana de prueba (demo).
 * Esta entidad se lee desde un archivo JSON y se sincroniza con el servidor
 * para obtener y almacenar la fecha de expiración (endDate) de la prueba.
 */
@JsonTypeName("app_demo")
public class AppDemo extends JsonModel {

    public static final String FILE_DB = Paths.join(FileManager.appDataDir, "pref", JsonDB.getFileName(AppDemo.class));
    public static final JsonDao<AppDemo> dao = JsonDB.createDao(AppDemo.class, FILE_DB);


    public static final int DIAS_PRUEBA = 14;

    /**
     * Almacena la marca de tiempo (milisegundos) de la fecha de inicio de la prueba.
     */
    @JsonProperty("date_a")
    public long startDate;

    /**
     * Almacena la marca de tiempo (milisegundos) de la fecha de finalización de la prueba.
     * Este valor se obtiene del servidor.
     */
    @JsonProperty("date_b")
    public long endDate;

    /**
     * Indica si la cuenta demo fue activado.
     */
    @JsonProperty("active_demo")
    public boolean isDemoActive;


    @JsonProperty("count")
    public int count;

    private static AppDemo instance;

    // Constructor necesario para deserialización
    public AppDemo() { }

    // MÉTODOS AUXILIARES

    /**
     * Devuelve la representación de cadena del objeto AppDemo, útil para logging.
     * @return Cadena formateada.
     */
    @Override
    public String toString() {
        return "AppDemo{" +
                "startDate=" + Dates.dateTimeFormat(startDate) +
                ", endDate=" + Dates.dateTimeFormat(endDate) +
                ", isDemoActive=" + isDemoActive +
                ", count=" + count +
                '}';
    }

    // --- MÉTODOS DE GESTIÓN DE DATOS ---

    public static synchronized AppDemo get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * Carga el objeto AppDemo desde el archivo JSON.
     */
    private static AppDemo load() {
        try {
            AppDemo opt = dao.first();
            if(opt == null){
                Calendar fecha_i = Calendar.getInstance(); // fecha de inicio.
                opt = new AppDemo();
                opt.startDate = fecha_i.getTimeInMillis();
                dao.save(opt);
            }
            return opt;
        } catch (Exception e) {
            return new AppDemo();
        }
    }

   // --- MÉTODOS DE GESTIÓN DE PRUEBA ---

    /**
     * Solicita al servidor la activación de la prueba.
     * Almacena la fecha de inicio, y la fecha de fin obtenida del servidor.
     * Marca el estado como activo y guarda el estado.
     *
     */
    public synchronized void requestTrial() throws Exception {

        // 1 Calcular fecha máxima.
        // fecha de expiracion desde la prueba.
        Calendar fecha_f = Calendar.getInstance(); // fecha de final.
        fecha_f.add(Calendar.DAY_OF_MONTH,DIAS_PRUEBA);  // suma la cantidad de dias de prueba gratuidad

        long expireDate = fecha_f.getTimeInMillis();
        PortalApi api = PortalApi.get();


        // 3. Consulta remota para conseguir la fecha de caducidad
        Async<JSONObject> async = api.getDemo(new Date(expireDate));
        JSONObject res = async.await();
        if ("error".equals(res.optString("status"))) {
            throw new Exception(res.optString("message"));
        }
        // extraccion de la fecha de vigencia de prueba.
        JSONObject message = res.getJSONObject("message");
        Date expireAt = Dates.parseDate(message.getString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // 4. Guardar datos.
        Calendar fecha_i = Calendar.getInstance(); // Establecer la fecha de inicio de suscripción.
        fecha_i.setTime(expireAt);        // fecha formateada.
        fecha_i.add(Calendar.DAY_OF_MONTH, -DIAS_PRUEBA);
        this.endDate = expireAt.getTime();
        this.startDate = fecha_i.getTimeInMillis();
        this.isDemoActive = true;
        AppDemo.dao.save(this);
    }


    /**
     * Verifica si la ventana de prueba (demo) es válida en la fecha actual.
     *
     * @return {@code boolean} True si la prueba está activa y la fecha actual es anterior a endDate.
     */
    public boolean isTrialValid() {

        if (!isDemoActive)
            return false; // no hay prueba activa.

        if (this.endDate == 0) {
            Log.d("Demo.puedeProbar: No se ha activado la prueba");
            return false; // No hay fecha de fin establecida
        }

        Calendar fecha_i = Calendar.getInstance(); // obtenemos la fecha actual.
        long startMillis = fecha_i.getTimeInMillis();

        // antifraude: la prueba no puede durar más de DIAS_PRUEBA días.
        long dias = this.endDate - this.startDate;
        long diffDays = TimeUnit.DAYS.convert(dias, TimeUnit.MILLISECONDS);
        if(diffDays > DIAS_PRUEBA){
            Log.d("Demo.puedeProbar: El usuario cambio fecha incio fecha fin");
            return false;
        }

        // Comprueba si la fecha actual es posterior o igual a la fecha de fin.
        if (startMillis >= this.endDate) {
            Log.d("Demo.puedeProbar: Los dias de prueba caducaron");
            return false; // Período de prueba caducado
        }

        // La fecha actual debe ser anterior a endDate para ser válida.
        return true;
    }
}
