/*
 * Serves each accepted socket as one HTTP exchange: parse the request, route it, write the
 * response, then close the socket. Routing first looks up a registered Resource and its method
 * handler, and answers OPTIONS on a routed path with a CORS preflight. Otherwise it maps the URI
 * to a file under publicHtml and renders that file or a directory listing. Bytes that do not parse
 * as HTTP are passed, as captured, to onRawRequestListener when one is set.
 */
package text2barcode.modules.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Dates;
import juno.util.Strings;

import text2barcode.modules.tcp.CertificateIdentity;
import text2barcode.modules.tcp.SocketManager;

public class HttpServer extends SocketManager {
    public interface OnRawRequestListener {
        void onRawRequest(Socket socket, byte[] bytes) throws Exception;
    }

    public final HttpRoutes routes;
    /**
     * Root for static files; while it is null, every request that no route handles gets 404.
     */
    public File publicHtml;
    public HttpServer.OnRawRequestListener onRawRequestListener;

    public HttpServer(
            CertificateIdentity identity,
            HttpRoutes httpRoutes,
            ExecutorService executorService) {
        super(identity, executorService);
        this.routes = httpRoutes;
    }

    public HttpServer(
            CertificateIdentity identity,
            ExecutorService executorService) {
        super(identity, executorService);
        this.routes = new HttpRoutes();
    }

    public HttpServer(
            CertificateIdentity identity,
            HttpRoutes httpRoutes) {
        super(identity, EXECUTOR_SERVICE_POOL);
        this.routes = httpRoutes;
    }

    public HttpServer(HttpRoutes httpRoutes) {
        super();
        this.routes = httpRoutes;
    }

    public HttpServer() {
        super();
        this.routes = new HttpRoutes();
    }

    @Override
    public void handleRequest(Socket socket) {
        try (InputStream in = socket.getInputStream();
             OutputStream out = socket.getOutputStream()) {
            //-- leer request --
            HttpRequestIO request = new HttpRequestIO();
            request.setSocketInfo(socket);
            // buffer capturado mientras se parsea el request
            InputStreamWithCapture capture = new InputStreamWithCapture(in);
            if (request.parseRequest(capture)) {
                System.out.println(request.requestLine);

                //-- responder --
                HttpResponseIO response = processHttpRequest(request);

                // Nothing is written when the handler returned null or the socket is already
                // closed.
                if (response != null && !socket.isClosed()) {
                    // The common headers are appended after the handler's own headers, just before
                    // writing.
                    applyResponseHeaders(request, response);
                    System.out.println("HTTP/1.1 " + response.code + " " + response.status + ": " + request.method + " " + request.uri);
                    response.writeTo(out);
                }
            } else {
                // Not an HTTP request: hand the captured bytes to the raw listener.
                ByteArrayOutputStream content = capture.consume();
                if (onRawRequestListener != null) onRawRequestListener.onRawRequest(socket, content.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The socket is closed after every outcome: a written response, a raw request or a caught
        // exception.
        IOUtils.closeQuietly(socket);
    }

    public HttpResponseIO processHttpRequest(HttpRequestIO request) throws Exception {
        if (request.method != null && request.uri != null) {
            try {
                //-- /resource --
                HttpRoutes.Resource resource = this.routes.getResource(request.uri);
                if (resource != null) {
                    HttpMethod method = resource.getMethod(request.method);
                    if (method != null) {
                        return method.handle.call(request);
                    } else if ("OPTIONS".equalsIgnoreCase(request.method)) {
                        return handleCorsPreflightRequest(request, resource);
                    }
                }
                //-- render --
                String path = request.uri.replace('/', File.separatorChar);
                File src = source(new File(URLDecoder.decode(path)));
                // The canonical path has to stay inside publicHtml, so /../etc/passwd, which
                // resolves outside it, gets 404 instead of the file.
                if (publicHtml == null || !src.getCanonicalFile().toPath().startsWith(publicHtml.getCanonicalFile().toPath())) {
                    return HttpResponseIO.notFound();
                }
                return renderFile(src, request.uri);
            } catch (Exception e) {
                // When the exception wraps another one, the inner exception's message is shown on
                // the 500 page.
                Throwable cause = e.getCause();
                if (cause != null) {
                    cause.printStackTrace();
                    return HttpResponseIO.internalError(cause.getMessage());
                } else {
                    e.printStackTrace();
                    return HttpResponseIO.internalError(e.getMessage());
                }
            }
        } else {
            return HttpResponseIO.notFound();
        }
    }

    public HttpResponseIO handleCorsPreflightRequest(HttpRequestIO request, HttpRoutes.Resource resource) {
        HttpResponseIO response = new HttpResponseIO(200);
        // Lists the methods registered on the resource, joined with a comma and a space.
        response.header("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        response.header("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    public void applyResponseHeaders(HttpRequestIO request, HttpResponseIO response) {
        response.header("Server: JavaServer");
        response.header("Date: " + Dates.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", new Date()));
        response.header("Access-Control-Allow-Origin: *");
        response.header("Access-Control-Allow-Credentials: true");
        response.header("Connection: keep-alive");
    }

    public File source(File file) {
        if (this.publicHtml != null) {
            return new File(this.publicHtml, file.toString());
        }
        return file;
    }

    public HttpResponseIO renderFile(File src, String url) throws Exception {
        if (!src.exists()) {
            return HttpResponseIO.notFound(src.toString());
        } else if (src.isDirectory()) {
            return renderDirectory(src, url);
        } else {
            // The type is guessed from the file name first, then by sniffing the first bytes,
            // which needs the mark support that BufferedInputStream gives. text/html is the last
            // fallback.
            String type = URLConnection.guessContentTypeFromName(src.getName());
            try (InputStream in = new BufferedInputStream(new FileInputStream(src))) {
                if (type == null) {
                    type = URLConnection.guessContentTypeFromStream(in);
                    if (type == null) type = "text/html";
                }
                return new HttpResponseIO(200).stream(in, type);
            }
        }
    }

    public HttpResponseIO renderDirectory(File src, String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        //-- lista los archivos --
        File[] files = src.listFiles();
        for (File file : files) {
            // A file whose name starts with index. replaces the listing with that file; if several
            // exist, whichever listFiles returns first is served.
            if (file.isFile() && file.getName().startsWith("index.")) {
                return renderFile(file, url);
            }
            String name = file.getName() + (file.isDirectory() ? "/" : "");
            String href;
            // Avoids a double slash at the root: url / with file a.txt gives /a.txt, while url
            // /docs gives /docs/a.txt.
            if (url.equals("/")) {
                href = "/" + file.getName();
            } else {
                href = url + "/" + file.getName();
            }
            sb.append("<p><a href='").append(href).append("'>");
            sb.append(name);
            sb.append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(200).html(sb.toString());
    }
}
