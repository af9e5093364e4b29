/*
 * Timer task that refreshes a local advertising cache and the free-version limits whenever
 * KeyGen.get().llave_activa() is false. The ads listing is written to current-ads.json and
 * compared with cache-ads.json. If the cache is missing or compareByByte doesn't return -1, the
 * Advertising records are rebuilt and the banners downloaded. The cache copy is updated only when
 * every download succeeds, so a failed banner forces another rebuild on the next run. The limits
 * request has its own try block, so it still runs when the ads step fails.
 */
package zaldetra.schedule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.config.Conf;
import zaldetra.model.Advertising;
import zaldetra.utils.FileManager;
import zaldetra.utils.KeyGen;
import zaldetra.utils.Log;

public class AdvertisingTask extends TimerTask 
{

    /**
     * All paths live under Conf.PATH_ADVERTISING: the banner images, the latest listing, and the
     * copy kept for comparison.
     */
    private static final String ADS_DIR = FileManager.path(Conf.PATH_ADVERTISING);
    private static final String BANNER_DIR = FileManager.path(ADS_DIR, "banners");
    private static final String CURRENT_ADS = FileManager.path(ADS_DIR, "current-ads.json");
    private static final String CACHE_ADS = FileManager.path(ADS_DIR, "cache-ads.json");

    @Override
    public void run()
    {  
        if (KeyGen.get().llave_activa()) {
            return; // no validar publicidad cuando tiene llave;
        }

        try {
            validAdvertisingCache();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
              
        try {
            
            // The vendor.url system property overrides the base address. When a key is missing,
            // the limits fall back to 5 prints, 3 templates and 10 seconds.
            HttpRequest request = new HttpRequest("GET", System.getProperty("vendor.url", "https://portal.example") + "/free.json");
            JSONObject json = request.execute(JSONObject.class);         
            Conf.setPrintLimitForFreeVersion(json.optInt("printLimit", 5));
            Conf.setTemplatesLimitForFreeVersion(json.optInt("templatesLimit", 3));
            Conf.setSecsWaitingHideAds(json.optInt("secsWaitingHideAds", 10));
      
        } catch (Exception e) {
            e.printStackTrace();
        }    
    }

    private void validAdvertisingCache() throws Exception 
    {
        Log.d("AdvertisingService.validAdvertisingCache");

        File cacheFile = FileManager.file(CACHE_ADS);

        JSONObject currentAds = advertisedByLocation();
        File currentAdsFile = FileManager.file(CURRENT_ADS);
        // The listing is written with indent 1 on every run, so the byte comparison sees the same
        // formatting as the cached copy.
        FileManager.write(currentAdsFile, currentAds.toString(1));
       
        if (!cacheFile.exists()) {
            updateAdvertisingCache(currentAds, currentAdsFile);
            return;
        }

        // Any result other than -1 from compareByByte triggers a rebuild.
        if (FileManager.compareByByte(currentAdsFile, cacheFile) != -1L) {
            updateAdvertisingCache(currentAds, currentAdsFile);
        }
    }

    public JSONObject advertisedByLocation() throws Exception
    {
        Log.d("AdvertisingService.advertisedByLocation");
        
        PortalApi portalApi = PortalApi.get();
        JSONObject result = portalApi.advertisedByLocation().await();
        // An error status in the body becomes an exception carrying the portal's message, which
        // run catches and prints.
        if ("error".equals(result.optString("status"))) {
            throw new Exception(result.optString("message"));
        }

        return result;
    }

    private void updateAdvertisingCache(JSONObject currentAds, File currentAdsFile) throws Exception 
    {
        Log.d("AdvertisingService.updateAdvertisingCache");

        //Obtener primero el listado anterior de ads para conservar el estado de "wasShown"
        List<Advertising> oldRecords = Advertising.dao.all();

        //Eliminar lo cacheado
        Advertising.dao.deleteAll();
        // Banner files are deleted along with the rows, so every banner is downloaded again.
        clearBanners();

        List<Advertising> newRecords = new ArrayList<>();
        boolean descargados = true;

        JSONArray message = currentAds.optJSONArray("message");
        String baseUrl = currentAds.optString("url");
        
        // Entries that aren't objects, or that lack Markpayment or Freemium, are skipped.
        for (int i=0; i < message.length(); i++)
        {
            JSONObject ads = message.optJSONObject(i);
            if (ads == null) continue;
            JSONObject markpayment = ads.optJSONObject("Markpayment");
            if (markpayment == null) continue;
            JSONObject freemium = markpayment.optJSONObject("Freemium");
            if (freemium == null) continue;

            JSONArray links = freemium.getJSONArray("link");
            JSONArray banners = freemium.getJSONArray("banners");

            // Banners and links are paired by index, so banners[j] goes with links[j].
            for (int j=0; j < banners.length(); j++) 
            {
                Advertising advertising = new Advertising();
                advertising.pageUrl = links.getString(j);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = banners.optString(j);
                // wasShown is carried over from the old records by banner name, so a re-downloaded
                // banner keeps its shown state.
                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldRecords);
 
                //Descargar banner
                File banner = null;
                try {
                    banner = dowloadBanner(baseUrl, advertising.bannerName);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download still saves the record without a bannerPath, and it blocks
                    // the cache copy below.
                    descargados = false;
                }
                if (banner != null) {
                    advertising.bannerPath = banner.toString();
                }

                newRecords.add(advertising);
            }
            
        }

        //Actualizar
        Advertising.dao.save(newRecords);

        //Guardar archivo para checar diff posteriormente (si faltó un banner, se reintenta la próxima vez)
        if (descargados) {
            File cacheFile = FileManager.file(CACHE_ADS);
            Files.copy(currentAdsFile, cacheFile);
        }
    }

    static void clearBanners()
    {
        File dir = FileManager.dir(BANNER_DIR);
        FileManager.borrar(dir.listFiles());
    }    

    static File dowloadBanner(String baseUrl, String name) throws Exception
    {
        Log.d("AdvertisingService.dowloadBanner url:%s name:%s", baseUrl, name);
        // A rejected name returns null without throwing, so descargados stays true and that banner
        // is not retried.
        if (!isInsideBannerDir(name)) {
            Log.d("AdvertisingService.dowloadBanner invalid name:%s", name);
            return null;
        }
        // The name is appended to baseUrl with no separator, so a base ending in / plus a.png
        // forms the URL; the file is saved under BANNER_DIR with the same name.
        HttpRequest request = new HttpRequest("GET", baseUrl + name);
        FileResponseBodyConverter convert = new FileResponseBodyConverter()
            .setDir(BANNER_DIR).setName(name);
        return request.execute(convert);
    }    

    private static boolean isInsideBannerDir(String name) throws IOException
    {
        // Both paths are canonicalized, so ../x.png resolves outside the folder and fails.
        // Path.startsWith compares whole components, so a sibling folder such as banners2 doesn't
        // pass. An empty name or . resolves to the folder itself and is rejected.
        File base = new File(BANNER_DIR).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) && !target.equals(base);
    }

    /**
     * Prints the raw listing for manual inspection.
     */
    public static void main(String[] args) throws Exception 
    {   
        PortalApi portalApi = PortalApi.get();
        JSONObject result = portalApi.advertisedByLocation().await();
        System.out.println(result.toString(1));
    }


}
