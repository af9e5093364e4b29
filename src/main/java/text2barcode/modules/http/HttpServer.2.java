package text2barcode.modules.http;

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

    public File publicHtml;

    public OnRawRequestListener onRawRequestListener;

    public final HttpRoutes routes;

    public HttpServer(CertificateIdentity certificateIdentity, HttpRoutes httpRoutes, ExecutorService executorService) {
        super(certificateIdentity, executorService);
        routes = httpRoutes;
    }

    public HttpServer(CertificateIdentity certificateIdentity, ExecutorService executorService) {
        super(certificateIdentity, executorService);
        routes = new HttpRoutes();
    }

    public HttpServer(CertificateIdentity certificateIdentity, HttpRoutes httpRoutes) {
        super(certificateIdentity, EXECUTOR_SERVICE_POOL);
        routes = httpRoutes;
    }

    public HttpServer(HttpRoutes httpRoutes) {
        routes = httpRoutes;
    }

    public HttpServer() {
        routes = new HttpRoutes();
    }

    @Override
    public void handleRequest(Socket socket) {
        try (InputStream in = socket.getInputStream();
             OutputStream out = socket.getOutputStream()) {

            //-- leer request --
            HttpRequestIO httpRequest = new HttpRequestIO();
            httpRequest.setSocketInfo(socket);

            // buffer capturado mientras se parsea el request
            InputStreamWithCapture capture = new InputStreamWithCapture(in);

            if (httpRequest.parseRequest(capture)) {
                System.out.println(httpRequest.requestLine);

                //-- responder --
                HttpResponseIO httpResponse = processHttpRequest(httpRequest);
                if (httpResponse != null && !socket.isClosed()) {
                    applyResponseHeaders(httpRequest, httpResponse);
                    System.out.println("HTTP/1.1 " + httpResponse.code + " " + httpResponse.status + ": " + httpRequest.method + " " + httpRequest.uri);
                    httpResponse.writeTo(out);

                }

            } else {
                ByteArrayOutputStream byteArrayOutputStream = capture.consume();
                if (onRawRequestListener != null) {
                    onRawRequestListener.onRawRequest(socket, byteArrayOutputStream.toByteArray());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        IOUtils.closeQuietly(socket);
    }

    public HttpResponseIO processHttpRequest(HttpRequestIO requestIO) throws Exception {
        if (requestIO.method == null || requestIO.uri == null) {
            return HttpResponseIO.notFound();
        }
        try {
            //-- /resource --
            HttpRoutes.Resource resource = routes.getResource(requestIO.uri);
            if (resource != null) {
                HttpMethod method = resource.getMethod(requestIO.method);
                if (method != null) {
                    return method.handle.call(requestIO);
                } else if ("OPTIONS".equalsIgnoreCase(requestIO.method)) {
                    return handleCorsPreflightRequest(requestIO, resource);
                }
            }
            //-- render --
            String path = requestIO.uri.replace('/', File.separatorChar);
            File src = source(new File(URLDecoder.decode(path)));
            return renderFile(src, requestIO.uri);
        } catch (Exception e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                cause.printStackTrace();
                return HttpResponseIO.internalError(cause.getMessage());
            } else {
                e.printStackTrace();
                return HttpResponseIO.internalError(e.getMessage());
            }
        }
    }

    public HttpResponseIO handleCorsPreflightRequest(HttpRequestIO requestIO, HttpRoutes.Resource resource) {
        HttpResponseIO httpResponse = new HttpResponseIO(200);
        httpResponse.header("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        httpResponse.header("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return httpResponse;
    }

    public void applyResponseHeaders(HttpRequestIO requestIO, HttpResponseIO responseIO) {
        responseIO.header("Server: JavaServer");
        responseIO.header("Date: " + Dates.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", new Date()));
        responseIO.header("Access-Control-Allow-Origin: *");
        responseIO.header("Access-Control-Allow-Credentials: true");
        responseIO.header("Connection: keep-alive");
    }

    public File source(File file) {
        if (publicHtml != null) {
            return new File(publicHtml, file.toString());
        }
        return file;
    }

    public HttpResponseIO renderFile(File src, String url) throws Exception {
        if (!src.exists()) {
            return HttpResponseIO.notFound(src.toString());
        }
        if (src.isDirectory()) {
            return renderDirectory(src, url);
        }
        String type = URLConnection.guessContentTypeFromName(src.getName());
        try (FileInputStream in = new FileInputStream(src)) {
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
                if (type == null) {
                    type = "text/html";
                }
            }
            return new HttpResponseIO(200).stream(in, type);
        }
    }

    public HttpResponseIO renderDirectory(File src, String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        //-- lista los archivos --
        File[] files = src.listFiles();
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith("index.")) {
                return renderFile(f, url);
            }
            String name = f.getName() + (f.isDirectory() ? "/" : "");
            String href;
            if (url.equals("/")) {
                href = "/" + f.getName();
            } else {
                href = url + "/" + f.getName();
            }
            sb.append("<p><a href='").append(href).append("'>");
            sb.append(name);
            sb.append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(200).html(sb.toString());
    }

    public interface OnRawRequestListener {
        void onRawRequest(Socket socket, byte[] content) throws Exception;
    }

}
