package zaldetra.schedule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConvert;
import juno.io.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.config.Conf;
import zaldetra.model.Advertising;
import zaldetra.utils.FileManager;
import zaldetra.utils.KeyGen;
import zaldetra.utils.Log;

public class AdvertisingTask extends TimerTask {

    private static final String ADS_DIR = FileManager.path(Conf.PATH_ADVERTISING);
    private static final String BANNER_DIR = FileManager.path(ADS_DIR, "banners");
    private static final String CURRENT_ADS = FileManager.path(ADS_DIR, "current-ads.json");
    private static final String CACHE_ADS = FileManager.path(ADS_DIR, "cache-ads.json");

    public void run() {

        if (KeyGen.get().llave_activa()) {
            return; // no validar publicidad cuando tiene llave;
        }

        try {
            validAdvertisingCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HttpRequest request;
        JSONObject json;

        try {

            request = new HttpRequest("GET", "https://adsvendor.example/free.json");
            json = request.execute(JSONObject.class);

            Conf.setPrintLimitForFreeVersion(json.optInt("printLimit", 5));
            Conf.setTemplatesLimitForFreeVersion(json.optInt("templatesLimit", 3));
            Conf.setSecsWaitingHideAds(json.optInt("secsWaitingHideAds", 10));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void validAdvertisingCache() throws Exception {
        Log.d("AdvertisingService.validAdvertisingCache");
        File cacheFile = FileManager.file(CACHE_ADS);
        JSONObject currentAds = advertisedByLocation();
        File currentAdsFile = FileManager.file(CURRENT_ADS);

        FileManager.write(currentAdsFile, currentAds.toString(1));

        if (!cacheFile.exists()) {
            updateAdvertisingCache(currentAds, currentAdsFile);
            return;
        }
        long compare = FileManager.compareByByte(currentAdsFile, cacheFile);
        if (compare != -1) {
            updateAdvertisingCache(currentAds, currentAdsFile);
        }

    }

    public JSONObject advertisedByLocation() throws Exception {
        Log.d("AdvertisingService.advertisedByLocation");
        PortalApi portalApi = PortalApi.get();

        JSONObject result = portalApi.advertisedByLocation().await();

        if ("error".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }
        return result;
    }

    private void updateAdvertisingCache(JSONObject currentAds, File currentAdsFile) throws Exception {
        Log.d("AdvertisingService.updateAdvertisingCache");

        List<Advertising> oldRecords = Advertising.dao.all();
        Advertising.dao.deleteAll();
        clearBanners();

        List<Advertising> newRecords = new ArrayList<Advertising>();
        Advertising advertising;
        String baseUrl;
        JSONArray message;
        JSONArray links, banners;
        JSONObject ads, markpayment, freemium;

        message = currentAds.optJSONArray("message");
        baseUrl = currentAds.optString("url");

        for (int i = 0; i < message.length(); i++) {

            ads = message.optJSONObject(i);
            if (ads == null) {
                continue;
            }

            markpayment = ads.optJSONObject("Markpayment");
            if (markpayment == null) {
                continue;
            }

            freemium = markpayment.optJSONObject("Freemium");
            if (freemium == null) {
                continue;
            }

            links = freemium.getJSONArray("link");
            banners = freemium.getJSONArray("banners");
            for (int j = 0; j < banners.length(); j++) {
                advertising = new Advertising();
                advertising.pageUrl = links.getString(j);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = banners.optString(j);
                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldRecords);

                File banner = dowloadBanner(baseUrl, advertising.bannerName);

                if (banner != null) {
                    advertising.bannerPath = banner.toString();
                }
                newRecords.add(advertising);
            }
        }

        Advertising.dao.save(newRecords);

        File cacheFile = FileManager.file(CACHE_ADS);
        Files.copy(currentAdsFile, cacheFile);
    }

    static void clearBanners() {
        File dir = FileManager.dir(BANNER_DIR);
        FileManager.borrar(dir.listFiles());
    }

    static File dowloadBanner(String baseUrl, String name) throws Exception {
        Log.d("AdvertisingService.dowloadBanner url:%s name:%s", baseUrl, name);
        File dir = new File(BANNER_DIR).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        if (target.equals(dir) || !target.toPath().startsWith(dir.toPath())) {
            Log.d("AdvertisingService.dowloadBanner invalid name:%s", name);
            return null;
        }
        HttpRequest request = new HttpRequest("GET", baseUrl + name);
        FileResponseBodyConvert convert = new FileResponseBodyConvert().setDir(BANNER_DIR).setName(name);
        return request.execute(convert);
    }

    public static void main(String... args) throws Exception {
        PortalApi portalApi = PortalApi.get();

        JSONObject result = portalApi.advertisedByLocation().await();
        System.out.println(result.toString(1));
    }
}
