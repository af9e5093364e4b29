/*
 * Adds an Authorization header to every request this HTTP stack executes and rejects any response
 * whose status is not 200. The header value comes from the OnAuth callback. It is fetched once,
 * cached in token and reused until setToken replaces it; setting null makes the next request call
 * auth() again.
 */
package zaldetra.api;

import java.io.IOException;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.http.HttpURLConnectionStack;

public class HttpClientAuth extends HttpURLConnectionStack {

    public static interface OnAuth {

        public abstract String auth() throws Exception;
    }

    public final OnAuth onAuth;
    public String token;

    public HttpClientAuth(OnAuth onAuth) {
        this.onAuth = onAuth;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws Exception {
        preExecute(request);
        HttpResponse respBody = super.execute(request);
        // Any other status, including other 2xx codes, becomes an IOException carrying the code
        // and the response body.
        if (respBody.code != 200) {
            throw new IOException("Server error " + respBody.code + "\n" + respBody.readString());
        }
        return respBody;
    }

    public void preExecute(HttpRequest request) throws IOException {
        try {
            String authorization = getToken();
            request.addHeader("Authorization", authorization);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Non-IO failures from auth() are wrapped, so callers of preExecute only see
            // IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    public synchronized String getToken() throws Exception {
        if (token == null) {
            token = onAuth.auth();
        }
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }
}
