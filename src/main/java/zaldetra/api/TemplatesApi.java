/*
 * Logs in to the templates service with the same HttpClientAuth pattern as PaymentsApi and
 * downloads one template archive into the user temp directory.
 */
package zaldetra.api;

import java.io.File;

import juno.concurrent.Async;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;

import org.json.JSONObject;

import zaldetra.utils.FileManager;

public class TemplatesApi implements HttpClientAuth.OnAuth {

    private static final TemplatesApi INSTANCE = new TemplatesApi();

    final HttpClient cli = new HttpClient(new HttpClientAuth(this)).setDebug(false);

    private TemplatesApi() {
    }

    public static TemplatesApi get() {
        return INSTANCE;
    }

    public static String url(String path) {
        String server = System.getProperty("vendor.url", "https://templatesback.vendor.example") + "/";
        return server + path;
    }

    @Override
    public String auth() throws Exception {
        FormBody body = new FormBody()
                .add("email", "templates@vendor.example")
                .add("password", "TEMPLATES_PASSWORD_PLACEHOLDER");
        HttpRequest request = new HttpRequest("POST", url("users/login"), body);
        JSONObject json = request.<JSONObject>execute(JSONObject.class);
        String token = json.optString("token");
        // The reply holds only the raw token, so the "Bearer " prefix is added here; the stack
        // caches and sends this whole string.
        return "Bearer " + token;
    }

    public Async<File> downloadzip() {
        // The spaces in the template name are already percent-encoded in the path.
        HttpRequest request = new HttpRequest("GET", url("templates/download/PDF%20Label%20Cut"));
        // The converter writes the response body to a file under userTmpDir, and the Async yields
        // that File.
        FileResponseBodyConverter convert = new FileResponseBodyConverter().setDir(FileManager.userTmpDir);
        return cli.createAsync(request, convert);
    }
}
