/*
 * Wraps a remote portal service as a single shared instance that activates, deactivates and
 * verifies licenses, requests demo licenses, reports device usage and looks up banners and stores
 * for the caller's location. Every request goes through one HttpClient whose bearer authorization
 * takes its token from a JWT provider stored in a file under the user data directory, with this
 * class registered as that provider's refresh callback. Location-dependent calls first await
 * ipLocation(), whose response is cached on disk, and then build a JSON body. Those calls run
 * inside an AsyncCallable so the two requests happen in sequence.
 */
package text2barcode.api;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.RequestBody;
import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.TokenProvider;
import juno.http.cache.CacheInterceptor;
import juno.util.Dates;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;

import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.SysInfo;

public class PortalApi implements JwtTokenProvider.OnTokenRefresh {
    /**
     * Created eagerly when the class loads, so the token file path is resolved at that moment.
     */
    private static final PortalApi INSTANCE = new PortalApi();

    /**
     * Shared by all request methods; its authorization sends "Bearer " followed by the provider's
     * token.
     */
    final HttpClient client;

    private PortalApi() {
        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "PortalApi.jwt");
        JwtTokenProvider tokenProvider = new JwtTokenProvider(tokenStorage, this);

        client = new HttpClient()
                .setAuthorization(new TokenAuthorization("Bearer ", tokenProvider))
                .setDebug(false);
    }

    public static PortalApi get() {
        return INSTANCE;
    }

    public static String baseUrl(String path) {
        String server = System.getProperty("vendor.url", "https://portal.example") + "/";

        return server + path;
    }

    @Override
    public void onTokenRefresh(TokenProvider provider) throws Exception {
        FormBody body = new FormBody()
                .add("email", "api-user@portal.example")
                .add("password", "YOUR_PORTAL_PASSWORD");

        HttpRequest request = new HttpRequest("POST", baseUrl("auth/login"), body);
        JSONObject json = request.execute(JSONObject.class);

        provider.setAccessToken(json.optString("token"));
    }

    /**
     * The location lookup is awaited first, and missing location fields are sent as "not found".
     * license and email are trimmed inside the callable, so a null argument fails there rather
     * than at the call.
     */
    public Async<JSONObject> activate(String license, String email) {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().<JSONObject>await();

            String country = ipLocation.optString("country", "not found");
            String countryIso = ipLocation.optString("countryIso", "not found");

            String region = ipLocation.optString("region", "not found");
            String regionIso = ipLocation.optString("regionIso", "not found");

            JSONObject data = new JSONObject();
            data.put("license", license.trim());
            data.put("email", email.trim());
            // Product id 1 is the same value sent by verify, getDemo and average (there as
            // productId).
            data.put("product", 1);
            data.put("os_name", SystemUtils.OS_NAME);
            data.put("device_id", AppData.get().deviceId);
            data.put("device", SysInfo.get().deviceName());
            data.put("country", country);
            data.put("countryIso", countryIso);
            data.put("region", region);
            data.put("regionIso", regionIso);

            RequestBody reqBody = RequestBody.create("application/json", data.toString());
            HttpRequest request = new HttpRequest("POST", baseUrl("licenses/activate"), reqBody);

            return client.<JSONObject>execute(request, JSONObject.class);
        });
    }

    /**
     * Builds the request immediately on the calling thread and sends no device or location data,
     * only the trimmed license.
     */
    public Async<JSONObject> deactivate(String license) {
        JSONObject data = new JSONObject();
        data.put("license", license.trim());


        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("licenses/deactivate"), reqBody);

        return client.createAsync(request, JSONObject.class);
    }

    /**
     * Unlike activate, the license is sent untrimmed and the device id comes from the caller
     * rather than AppData.
     */
    public Async<JSONObject> verify(String license, String deviceId) {
        JSONObject data = new JSONObject();
        data.put("product", 1);
        data.put("device_id", deviceId);
        data.put("license", license);

        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("licenses/verify"), reqBody);

        return client.createAsync(request, JSONObject.class);
    }

    /**
     * The expiry date is sent as text in the pattern yyyy-MM-dd HH:mm:ss, together with this
     * device's id from AppData.
     */
    public Async<JSONObject> getDemo(Date fechaVigencia) {
        JSONObject data = new JSONObject();
        data.put("product", 1);
        data.put("device_id", AppData.get().deviceId);
        data.put("date", Dates.format("yyyy-MM-dd HH:mm:ss", fechaVigencia));


        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("licenses/demo"), reqBody);

        return client.createAsync(request, JSONObject.class);
    }

    /**
     * Usage report: the region values are sent under state and stateIso keys rather than the
     * region keys used by activate, and appData.emailCli is trimmed, so it must be non-null.
     */
    public Async<JSONObject> average() {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().<JSONObject>await();

            String country = ipLocation.optString("country", "not found");
            String countryIso = ipLocation.optString("countryIso", "not found");

            String region = ipLocation.optString("region", "not found");
            String regionIso = ipLocation.optString("regionIso", "not found");

            AppData appData = AppData.get();

            JSONObject data = new JSONObject();
            data.put("os", getOsName());
            data.put("isPro", LicenseManager.get().isActiveKey());
            data.put("device_id", appData.deviceId);
            data.put("device", SysInfo.get().deviceName());
            data.put("productId", 1);
            data.put("email", appData.emailCli.trim());
            data.put("country", country);
            data.put("countryIso", countryIso);
            data.put("state", region);
            data.put("stateIso", regionIso);

            RequestBody reqBody = RequestBody.create("application/json", data.toString());
            HttpRequest request = new HttpRequest("POST", baseUrl("api/average"), reqBody);

            return client.<JSONObject>execute(request, JSONObject.class);
        });
    }

    /**
     * Checked in the order Windows, Mac, Linux; anything else is reported as "other".
     */
    private static String getOsName() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return "windows";
        } else if (SystemUtils.IS_OS_MAC) {
            return "mac os";
        } else if (SystemUtils.IS_OS_LINUX) {
            return "linux";
        } else {
            return "other";
        }
    }

    private Async<JSONObject> advertisedByLocation(String countryIso, String regionIso) {
        JSONObject data = new JSONObject();
        data.put("countryIso", countryIso);
        data.put("regionIso", regionIso);

        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("marketings/banners"), reqBody);

        return client.createAsync(request, JSONObject.class);
    }

    /**
     * getString is used here, so a location response missing countryIso or regionIso throws
     * instead of falling back to "not found" as activate does.
     */
    public Async<JSONObject> advertisedByLocation() {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().<JSONObject>await();
            String countryIso = ipLocation.getString("countryIso");
            String regionIso = ipLocation.getString("regionIso");

            return advertisedByLocation(countryIso, regionIso).<JSONObject>await();
        });
    }

    /**
     * The country code is appended to the path as is, without URL encoding.
     */
    private Async<JSONObject> stores(String countryIso) {
        HttpRequest request = new HttpRequest("GET", baseUrl("stores/get/" + countryIso));
        return client.createAsync(request, JSONObject.class);
    }

    public Async<JSONObject> stores() {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().<JSONObject>await();
            // Same strict getString lookup as advertisedByLocation(); a missing countryIso throws
            // inside the callable.
            return stores(ipLocation.getString("countryIso")).<JSONObject>await();
        });
    }

    /**
     * Responses are cached by a CacheInterceptor in an XML file under the user data cache
     * directory, so repeated lookups within the expiry can be answered from disk.
     */
    public Async<JSONObject> ipLocation() {
        HttpRequest request = new HttpRequest("GET", baseUrl("api/location"));

        File storage = FileManager.file(FileManager.userDataDir, "cache", "HttpCli", "HttpCacheInterceptor.xml");

        // The cached location stays valid for one day
        Calendar nextExpireAt = Calendar.getInstance();
        // The expiry is recomputed on every call, one day after the moment of the call.
        nextExpireAt.add(Calendar.DAY_OF_MONTH, 1);

        return client.<JSONObject>createAsync(request, JSONObject.class)
                .setInterceptor(new CacheInterceptor(storage, nextExpireAt));
    }
}
