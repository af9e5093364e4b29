/*
 * Builds payment-service requests for licence activation, deactivation and demo validation. Each
 * one is sent through one shared HttpClient, whose HttpClientAuth stack calls this singleton's
 * auth() on first use and then reuses the token it returns. Every call returns an Async whose JSON
 * reply becomes a JSONObject.
 */
package zaldetra.api;

import java.util.Date;

import juno.concurrent.Async;
import juno.http.FormBody;
import juno.http.Headers;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.storage.AppPref;

public class PaymentsApi implements HttpClientAuth.OnAuth {

    private static final PaymentsApi INSTANCE = new PaymentsApi();

    /**
     * Passing this lets the stack call back into the singleton for its login token.
     */
    final HttpClient cli = new HttpClient(new HttpClientAuth(this)).setDebug(false);

    private PaymentsApi() {
    }

    public static PaymentsApi get() {
        return INSTANCE;
    }

    public static String url(String path) {
        // The vendor.url system property is read on every call and overrides the default server
        // here, in PortalApi and in TemplatesApi alike; a value S with path "api/activar" gives
        // S/api/activar.
        String server = System.getProperty("vendor.url", "https://payments.vendor.example") + "/";
        return server + path;
    }

    @Override
    public String auth() throws Exception {
        FormBody body = new FormBody()
                .add("email", "no-reply@vendor.example")
                .add("password", "PAYMENTS_PASSWORD_PLACEHOLDER");
        HttpRequest request = new HttpRequest("POST", url("api/auth/login"), body);
        // The login runs as a plain request, not through cli, so it does not pass through
        // HttpClientAuth's preExecute, which would ask for the token again.
        JSONObject json = request.<JSONObject>execute(JSONObject.class);
        String token_type = json.optString("token_type");
        String access_token = json.optString("access_token");
        // Type "Bearer" and token "abc" give "Bearer abc".
        return token_type + " " + access_token;
    }

    public Async<JSONObject> activar(String licencia, String correo, boolean promociones) {
        FormBody body = new FormBody()
                .add("mac", AppPref.get().deviceId)
                .add("version", "2.2.2")
                .add("licencia", licencia.trim())
                .add("software_id", 2)
                .add("correo", correo.trim())
                .add("promociones", promociones ? 1 : 0);
        HttpRequest request = new HttpRequest("POST", url("api/activar"), body);
        request.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));
        return cli.createAsync(request, JSONObject.class);
    }

    public Async<JSONObject> desactivar(String licencia) {
        FormBody body = new FormBody()
                .add("licencia", licencia.trim());
        HttpRequest request = new HttpRequest("POST", url("api/desactivar"), body);
        request.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));
        return cli.createAsync(request, JSONObject.class);
    }

    public Async<JSONObject> prueba(Date fechaVigencia) {
        FormBody body = new FormBody()
                .add("mac_address", AppPref.get().deviceId)
                .add("software_id", 2)
                .add("version", "2.2.2")
                .add("fecha", Dates.format("yyyy-MM-dd", fechaVigencia));
        HttpRequest request = new HttpRequest("POST", url("api/validar-demo"), body);
        request.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));
        return cli.createAsync(request, JSONObject.class);
    }
}
