package text2barcode.shedule;

import java.time.LocalDate;
import java.util.Date;
import java.util.TimerTask;

import juno.concurrent.Async;
import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.config.AppConfigs;
import text2barcode.db.Pref;
import text2barcode.events.Events;
import text2barcode.storage.AppData;
import text2barcode.storage.AppDemo;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;

public class LicenseTask extends TimerTask {

    @Override
    public void run() {

        // EJECUCION SINCRONA (Espera a que termine) para garantizar que el sistema
        // termine con su tarea.

        // 1. Validar contra el servidor
        try {
            checkLicenseValidity();
        } catch (Exception ex) {
            Log.e(ex);
        }
        // 2. Limites impresion freempium.
        try {
            updateFreeVersionLimits();
        } catch (Exception ex) {
            Log.e(ex);
        }

        // 3. Envio del promedio diario
        try{
        performDailyAverageCheck();
        }catch (Exception ex){
            Log.e(ex);
        }
    }

    void performDailyAverageCheck() throws Exception{
        //### envio del promedio diario
        if(shouldPerformDailyCheck()){
            PortalApi api = PortalApi.get();
            Async<JSONObject> async = api.average();
            JSONObject r = async.await();
            Log.d("LicenseTask.performDailyAverageCheck:" + r.toString(1));
           updateLastCheckDate();
        }
       //-- final de promedio diario
    }

    /**
     * Verifica si debe ejecutarse la validación de promedio hoy
     * @return true si hoy aún no se ha ejecutado
     */
    public static boolean shouldPerformDailyCheck() {
        // 1. Acceder a la persistencia de preferencias específica para LicenseTask
        // Obtener la última fecha de verificación
        Pref pref = Pref.get(LicenseTask.class);
        String lastCheckDateStr = pref.getString("lastCheckDate", "");
        String todayDateStr = LocalDate.now().toString(); // Obtiene la fecha de hoy en formato "YYYY-MM-DD"
        // 2. Comparar fechas: si son diferentes, debe ejecutarse
            // Si la fecha de hoy es diferente a la última registrada, debe ejecutarse
            return !lastCheckDateStr.equals(todayDateStr);
              // 3. Si ya se ejecutó hoy, se omite el código
    }

    /**
     * Actualiza la última fecha de ejecución
     */
    public static void updateLastCheckDate() {
        // 1. Obtener la fecha actual
        Pref pref = Pref.get(LicenseTask.class);
        String todayDateStr = LocalDate.now().toString(); // Obtiene la fecha de hoy en formato "YYYY-MM-DD"
        // 2. Guardar la fecha en el objeto de preferencias
        pref.put("lastCheckDate", todayDateStr);
        // 3. Aplicar los cambios para que se guarden persistentemente
        pref.apply();
    }


    /**
     * Valida la licencia del usuario contra el portal y actualiza el estado local
     * de la aplicación.
     */
    private void checkLicenseValidity() throws Exception {
        Log.d("LicenseTask.checkLicenseValidity");

        // Reutiliza la lógica de sincronización existente,
        // gestionando el guardado y la actualización de la UI.
        syncLicenseWithServer();

        // La excepción de red/servidor se propaga.
    }

    /**
     * Lógica compartida de sincronización de licencia con el servidor.
     * Valida contra el servidor, guarda el resultado y notifica a la ventana principal.
     *
     * @throws Exception Si hay un fallo de red (indicando falta de internet).
     */
    private void syncLicenseWithServer() throws Exception {
        AppData appData = AppData.get();
        LicenseManager license = LicenseManager.get();
        PortalApi portalApi = PortalApi.get();

        Async<JSONObject> verifyAsync = portalApi.verify(appData.licenseKey, appData.deviceId);
        // Si falla la conexión, .await() debe lanzar una excepción de Conexión
        JSONObject verify = verifyAsync.await();
        JSONObject message = verify.optJSONObject("message");
        boolean activate = verify.optBoolean("activate", false);

        if (activate) {
            // Obtener la fecha de expiración del mensaje, o usar la guardada si no viene del server
            Date expireAt;
            if (message != null && message.has("expireAt")) {
                expireAt = Dates.toDate(message.optString("expireAt"));
            } else {
                // Usar la fecha de fin guardada si el servidor no la manda explícitamente
                expireAt = new Date(appData.endDate);
            }
            // Guardar/Actualizar la licencia en el gestor
            license.saveActivation(appData.licenseKey, appData.emailCli, expireAt);
        } else {
            // Si el servidor no activa, la licencia no es válida o ha caducado.
            license.removeActivation();
            // Esto ocurre cuando la licencia sigue almacenada pera esta mala.
            Log.d("LicenseTask.syncLicenseWithServer:" + verify.toString(1));
        }

        // Notificar la actualización de la UI
        Events.notifyMainFrameUpdate();
    }

    /**
     * Actualiza los límites de impresión y plantillas para usuarios con versión gratuita.
     * Se ejecuta si la licencia no está activa.
     */
    private void updateFreeVersionLimits() throws Exception {

        LicenseManager license = LicenseManager.get();
        if (license.isActiveKey()) {
            return; // Si hay licencia activa, no hay límites gratuitos que actualizar
        }

        Log.d("LicenseTask.updateFreeVersionLimits");
        try {
            HttpRequest request = new HttpRequest("GET", System.getProperty("vendor.url", "https://vendor.example") + "/text2barcode/free.json");

            JSONObject response = request.execute(JSONObject.class);

            // Ajuste del límite de impresión y plantillas para la versión gratuita
            AppConfigs.setFreeVersionPrintLimit(response.optInt("printLimit", 5));
            AppConfigs.setFreeVersionTemplateLimit(response.optInt("templatesLimit", 3));
            AppConfigs.setWaitTimeToHideAds(response.optInt("secsWaitingHideAds", 10));

        } catch (Exception e) {
            // Manejar el error silenciosamente, los valores por defecto de AppConfigs persistirán
            e.printStackTrace();
        }

        // validar y sicronizar demo.
        AppDemo appDemo = AppDemo.get();

        // si la prueba es válida, se sincroniza con el servidor.
        if (appDemo.isTrialValid()) {
                 appDemo.requestTrial();
        }
    }

    public static void main(String[] args) throws Exception {


            PortalApi portalApi = PortalApi.get();
            for(int i =0; i < 1000000000; i++) {
                Async<JSONObject> verifyAsync = portalApi.verify("LICENSE_KEY", "DEVICE_ID");
                // Si falla la conexión, .await() debe lanzar una excepción de Conexión
                JSONObject verify = verifyAsync.await();
                boolean activate = verify.optBoolean("activate",false);
                if(!activate){
                    System.err.println(verify.toString(1));
                    System.err.println("---");
                }

                Thread.sleep(5000);
            }

    }

}
