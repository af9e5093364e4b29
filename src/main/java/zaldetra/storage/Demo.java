/*
 * Keeps the trial record in a JSON store under the user's data folder and decides whether the
 * trial is still usable. get loads the first stored record, or creates and saves one stamped with
 * the current time. probar asks the payments service for the end date and saves start, end and
 * active_demo. puedeProbar checks the stored dates against the clock and records the last use.
 * Because getDiasRestantes calls puedeProbar, reading the remaining days also updates and saves
 * fecha_uso.
 */
package zaldetra.storage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.concurrent.Async;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PaymentsApi;
import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.FileManager;

@JsonTypeName("ft")
public class Demo extends JsonModel {

    public static final String FILE_DB = FileManager.path(FileManager.secretDir(FileManager.userData()),
            JsonDB.getFileName(Demo.class));
    public static final JsonDao<Demo> dao = JsonDB.createDao(Demo.class, FILE_DB);
    /**
     * Trial length in days, used both to request the end date and to derive fecha_inicio back from
     * the returned date.
     */
    public static final int DIAS_PRUEBA = 7;

    @JsonProperty("date_a")
    public long fecha_inicio;

    @JsonProperty("date_b")
    public long fecha_fin;

    @JsonProperty("date_c")
    public long fecha_uso;

    @JsonProperty("active_demo")
    public boolean active_demo;

    public String toString() {
        return "Prueba{"
                + "fecha_inicio=" + Dates.dateTimeFormat(fecha_inicio)
                + ", fecha_fin=" + Dates.dateTimeFormat(fecha_fin)
                + ", fecha_uso=" + Dates.dateTimeFormat(fecha_uso)
                + '}';
    }

    /**
     * Returns the ceiling of the hours between fecha_fin and fecha_uso divided by 24. Since
     * puedeProbar has just set fecha_uso to now, this counts from the present. Hours are truncated
     * before dividing: 36.9 hours becomes 36, then 1.5 days, reported as 2. Any exception,
     * including one from the save, gives 0.
     */
    @JsonIgnore
    public long getDiasRestantes() {

        try {
            if (!puedeProbar()) {
                return 0;
            }

            long diffTime = fecha_fin - fecha_uso;
            long hours = TimeUnit.HOURS.convert(diffTime, TimeUnit.MILLISECONDS);
            float days = hours / 24F;

            return (long) Math.ceil(days);

        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * fecha_fin stays 0, so a fresh record fails puedeProbar until probar sets an end date.
     */
    public static Demo newPrueba() {

        Calendar today = Calendar.getInstance();
        Demo p = new Demo();
        p.fecha_inicio = today.getTimeInMillis();
        p.fecha_uso = today.getTimeInMillis();

        return p;
    }

    public void probar() throws Exception {

        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, DIAS_PRUEBA);
        long f = today.getTimeInMillis();

        PaymentsApi rest = PaymentsApi.get();
        // Blocks until the service answers; today plus DIAS_PRUEBA is sent as the requested end.
        Async<JSONObject> async = rest.prueba(new Date(f));
        JSONObject result = async.await();

        // The service's date, not the locally computed one, becomes fecha_fin. A missing message
        // or fecha key throws here, before anything is saved.
        JSONObject message = result.getJSONObject("message");
        Date fecha = Dates.parseDate(message.getString("fecha"), "yyyy-MM-dd");

        Calendar fecha_f = Calendar.getInstance();
        fecha_f.setTime(fecha);
        fecha_f.add(Calendar.DATE, -DIAS_PRUEBA);

        this.fecha_fin = fecha.getTime();
        this.fecha_inicio = fecha_f.getTimeInMillis();
        this.active_demo = true;

        dao.save(this);
    }

    /**
     * On any store error, returns an unsaved record with every date at 0, which puedeProbar
     * rejects because the current time is past fecha_fin.
     */
    public static Demo get() {
        try {
            Demo opt = dao.first();

            if (opt == null) {
                opt = newPrueba();
                dao.save(opt);
            }

            return opt;
        } catch (Exception e) {
        }
        return new Demo();
    }

    /**
     * Returns false when the clock is earlier than the last recorded use, at or past fecha_fin, or
     * when a recorded use predates fecha_inicio. Otherwise it stores the current time as fecha_uso
     * and saves, so a passing check always has a write side effect when the time changed.
     */
    public boolean puedeProbar() throws Exception {

        Calendar today = Calendar.getInstance();
        long todayMillis = today.getTimeInMillis();

        long diffTime = fecha_inicio - fecha_fin;
        if (TimeUnit.DAYS.convert(diffTime, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) {
            return false;
        }
        if (fecha_uso > todayMillis) {
            return false;
        }
        if (todayMillis >= fecha_fin) {
            return false;
        }
        if (fecha_uso > 0 && fecha_uso < fecha_inicio) {
            return false;
        }

        if (fecha_uso != todayMillis) {
            // fecha de último uso para determinar
            // si en el futuro fecha de sistema no sea alterado
            fecha_uso = todayMillis;
            dao.save(this);
        }

        return true;
    }

}
