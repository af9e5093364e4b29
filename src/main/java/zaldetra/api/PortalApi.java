/*
 * Talks to the portal back end through one HttpClient whose TokenAuthorization prefixes "Bearer "
 * to a JWT held by a JWTManager. That manager is given a token file and this singleton's auth()
 * for logging in. ipLocation looks up the caller's country and region with a one-day cache. The
 * public advertisedByLocation and stores await that lookup inside an AsyncCallable, then send a
 * second request with its codes.
 */
package zaldetra.api;

import java.io.File;
import java.util.Calendar;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.RequestBody;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.JWT;
import juno.http.auth.JWTManager;
import juno.http.auth.Token;
import juno.http.cache.CacheInterceptor;

import org.json.JSONObject;

import zaldetra.utils.FileManager;

public class PortalApi implements Token.OnAuth {

    private static final PortalApi INSTANCE = new PortalApi();

    final HttpClient cli;

    private PortalApi() {
        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "PortalApi.jwt");
        JWTManager jwtManager = new JWTManager(tokenStorage, this);
        cli = new HttpClient().setAuthorization(new TokenAuthorization("Bearer ", jwtManager)).setDebug(false);
    }

    public static PortalApi get() {
        return INSTANCE;
    }

    public static String baseUrl(String path) {
        String server = System.getProperty("vendor.url", "https://portal-back.vendor.example") + "/";
        return server + path;
    }

    @Override
    public JWT auth() throws Exception {
        FormBody body = new FormBody()
                .add("email", "no-reply@vendor.example")
                .add("password", "PORTAL_PASSWORD_PLACEHOLDER");
        HttpRequest request = new HttpRequest("POST", baseUrl("auth/login"), body);
        JSONObject response = request.<JSONObject>execute(JSONObject.class);
        String access_token = response.optString("token");
        return new JWT(access_token);
    }

    private Async<JSONObject> advertisedByLocation(String countryIso, String regionIso) {
        JSONObject data = new JSONObject();
        data.put("countryIso", countryIso);
        data.put("regionIso", regionIso);
        // The two codes go as a JSON body, not as a form.
        RequestBody reqBody = RequestBody.create("application/json", data.toString());
        HttpRequest request = new HttpRequest("POST", baseUrl("marketings/banners"), reqBody);
        return cli.createAsync(request, JSONObject.class);
    }

    public Async<JSONObject> advertisedByLocation() {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().await();
            // getString throws when a key is missing, which fails the returned Async before any
            // banner request is sent.
            String countryIso = ipLocation.getString("countryIso");
            String regionIso = ipLocation.getString("regionIso");
            return advertisedByLocation(countryIso, regionIso).await();
        });
    }

    private Async<JSONObject> stores(String countryIso) {
        // The country code is appended to the path as is, so "MX" requests stores/get/MX.
        HttpRequest request = new HttpRequest("GET", baseUrl("stores/get/" + countryIso));
        return cli.createAsync(request, JSONObject.class);
    }

    public Async<JSONObject> stores() {
        return new AsyncCallable<>(() -> {
            JSONObject ipLocation = ipLocation().await();
            return stores(ipLocation.getString("countryIso")).await();
        });
    }

    public Async<JSONObject> ipLocation() {
        HttpRequest request = new HttpRequest("GET", baseUrl("api/location"));
        File storage = FileManager.file(FileManager.userDataDir, "cache", "HttpCli", "HttpCacheInterceptor.xml");
        // The expiry given to the cache interceptor is one day after this method is called.
        Calendar nextExpireAt = Calendar.getInstance();
        nextExpireAt.add(Calendar.DATE, 1);
        return cli.createAsync(request, JSONObject.class)
                .setInterceptor(new CacheInterceptor(storage, nextExpireAt));
    }

    public static void main(String[] args) throws Exception {
        PortalApi api = get();
        // main may call the private stores(String) directly because it sits in the same class,
        // which skips the location lookup.
        JSONObject resut = api.stores("MX").await();
        System.out.println(resut.toString(1));
    }
}
