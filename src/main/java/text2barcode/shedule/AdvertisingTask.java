package text2barcode.shedule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.concurrent.Async;
import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;
import juno.io.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.api.PortalApi;
import text2barcode.app.ads.Advertising;
import text2barcode.config.AppConfigs;
import text2barcode.utils.FileManager;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;

public class AdvertisingTask extends TimerTask {

    private static final String ADS_DIR = Paths.join(AppConfigs.ADVERTISING_DIRECTORY_PATH);
    private static final String BANNER_DIR = Paths.join(ADS_DIR, "banners");
    private static final String CURRENT_ADS = Paths.join(ADS_DIR, "current-ads.json");
    private static final String CACHE_ADS = Paths.join(ADS_DIR, "cache-ads.json");

    @Override
    public void run() {

        try {
            // Verificar si hay una clave activa.
            LicenseManager licenseManager = LicenseManager.get();
            if (licenseManager.isActiveKey()) {
                return;
            }
            // ejecucion normal
            validateAndSyncAdvertisingCache();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Valida y sincroniza la caché de publicidad.
     * Actualiza la caché si la nueva respuesta es diferente o si no existe.
     */
    private void validateAndSyncAdvertisingCache() throws Exception {
        Log.d("AdvertisingService.validateAndSyncAdvertisingCache");

        // 1. Preparar archivos.
        File adsFile = FileManager.file(CACHE_ADS);

        // 2. Consultar el endpoint
        JSONObject reponseEndpoint = fetchAdvertisingBasedOnLocation();

        // 3. Usar Files.write para escribir el contenido en el archivo.
        File cacheCurrentAdsFile = FileManager.file(CURRENT_ADS);
        Files.write(cacheCurrentAdsFile, reponseEndpoint.toString(1), false, "UTF-8");

        // 4. Comprobar si existe la caché actual
        if (!adsFile.exists()) {
            // Si el archivo no existe, se procede como si fuera nuevo (crear banners y caché)
            updateAdvertisingCache(reponseEndpoint, cacheCurrentAdsFile);
            return;
        }

        long difference = FileManager.compareByByte(cacheCurrentAdsFile, adsFile);
        if(difference == -1L) return;

        // el archivo es diferente
        updateAdvertisingCache(reponseEndpoint, cacheCurrentAdsFile);

    }

    /**
     * Consulta el endpoint de publicidad según la ubicación.
     */
    public JSONObject fetchAdvertisingBasedOnLocation() throws Exception {
        Log.d("AdvertisingService.fetchAdvertisingBasedOnLocation");
        PortalApi portalApi = PortalApi.get();
        Async<JSONObject> async = portalApi.advertisedByLocation();
        JSONObject plainResponse = async.await();

        // Si la respuesta es un error, proceder a la excepcion.
        if ("error".equals(plainResponse.optString("status"))) {
            throw new Exception(plainResponse.optString("message"));
        }
        return plainResponse;
    }

    /**
     * Actualiza la caché de publicidad (registros, directorio de banners y cache-ads.json).
     */
    private void updateAdvertisingCache(JSONObject plainResponse, File cacheCurrentAdsFile) throws Exception {
        Log.d("AdvertisingService.updateAdvertisingCache %s",plainResponse.toString(1));

        // Consultar la base de datos de publicidad
        List<Advertising> oldAdvertisings = Advertising.dao.all();
        // limpiar base publictidad
        Advertising.dao.deleteAll();
        // limpiamos directorios
        clearBanners();

        List<Advertising> advertisings = new ArrayList<>();
        boolean descargados = true;
        // Procesar la respuesta y actualizar el directorio de banners
        JSONArray message = plainResponse.optJSONArray("message");
        String url = plainResponse.optString("url");

        for (int i = 0; i < message.length(); i++) {
            JSONObject ads = message.optJSONObject(i);
            if (ads == null)continue;

            JSONObject markpayment = ads.optJSONObject("Markpayment");
            if (markpayment == null)continue;

            JSONObject freemium = markpayment.optJSONObject("Freemium");
            if (freemium == null)continue;

            JSONArray enlaces = freemium.getJSONArray("link");
            JSONArray banners = freemium.getJSONArray("banners");

            for (int ii = 0; ii < banners.length(); ii++) {
                Advertising advertising = new Advertising();
                advertising.pageUrl = enlaces.getString(ii);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = banners.optString(ii);
                // logica para saber si el banner fue visto

                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldAdvertisings);
                // proceso de descarga del banner
                File banner = null;
                try {
                    banner = dowloadBanner(url, advertising.bannerName);
                } catch (Exception e) {
                    e.printStackTrace();
                    descargados = false;
                }
                if (banner != null)
                    advertising.bannerPath = banner.toString();
                advertisings.add(advertising);
            }
        }

        Advertising.dao.save(advertisings);

        // Actualizar caché (si faltó un banner, se reintenta la próxima vez)
        if (!descargados) return;
        File cacheAdsFile = FileManager.file(CACHE_ADS);
        // copiar archivo cache
        Files.copy(cacheCurrentAdsFile, cacheAdsFile);
    }

    static void clearBanners() {
        File bannerDir = FileManager.dir(BANNER_DIR);
        File[] files = bannerDir.listFiles();
        FileManager.delete(files);
    }

    static File dowloadBanner(String url, String name) throws Exception {
        Log.d("AdvertisingService.dowloadBanner url:%s name:%s",url,name);
        if (!isInsideBannerDir(name)) {
            Log.d("AdvertisingService.dowloadBanner invalid name:%s", name);
            return null;
        }
        HttpRequest request = new HttpRequest("GET", url + name);
        FileResponseBodyConverter convert = new FileResponseBodyConverter().setDir(BANNER_DIR).setName(name);
        return request.execute(convert);
    }

    private static boolean isInsideBannerDir(String name) throws IOException {
        File base = new File(BANNER_DIR).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    public static void main(String[] args) throws Exception {
        AdvertisingTask task = new AdvertisingTask();
        task.run();
    }

}
