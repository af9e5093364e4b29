/*
 * Gives access to a separate templates service through a single shared instance, using the same
 * pattern as PortalApi: a bearer-token HttpClient whose JWT is kept in its own file and renewed by
 * logging in through onTokenRefresh. Its one request downloads a templates archive into the user
 * temp directory and yields it as a File.
 */
package text2barcode.api;

import java.io.File;

import juno.concurrent.Async;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.TokenProvider;
import juno.http.convert.generic.FileResponseBodyConverter;

import org.json.JSONObject;

import text2barcode.utils.FileManager;

public class TemplatesApi implements JwtTokenProvider.OnTokenRefresh {
    /**
     * Created eagerly at class load, like PortalApi, with its own token file so the two services
     * never share a token.
     */
    private static final TemplatesApi INSTANCE = new TemplatesApi();

    final HttpClient cli;

    private TemplatesApi() {
        File tokenStorage = FileManager.file(FileManager.userDataDir, "sessionStorage", "TemplatesApi.jwt");
        JwtTokenProvider tokenProvider = new JwtTokenProvider(tokenStorage, this);

        cli = new HttpClient()
                .setAuthorization(new TokenAuthorization("Bearer ", tokenProvider))
                .setDebug(false);
    }

    public static TemplatesApi get() {
        return INSTANCE;
    }

    /**
     * Reads the same vendor.url property as PortalApi.baseUrl, so setting it points both services
     * at one host.
     */
    public static String baseUrl(String path) {
        String server = System.getProperty("vendor.url", "https://templates.example") + "/";

        return server + path;
    }

    @Override
    public void onTokenRefresh(TokenProvider provider) throws Exception {
        FormBody body = new FormBody()
                .add("email", "api-user@templates.example")
                .add("password", "YOUR_TEMPLATES_PASSWORD");

        HttpRequest request = new HttpRequest("POST", baseUrl("users/login"), body);
        JSONObject json = request.execute(JSONObject.class);

        provider.setAccessToken(json.optString("token"));
    }

    public Async<File> downloadZip() {
        // The space in the path is already percent-encoded as %20.
        HttpRequest request = new HttpRequest("GET", baseUrl("templates/download/Text2%20Barcode"));

        // The response body is written as a file in FileManager.userTmpDir, and the Async yields
        // that File.
        FileResponseBodyConverter convert = new FileResponseBodyConverter().setDir(FileManager.userTmpDir);

        return cli.<File>createAsync(request, convert);
    }
}
