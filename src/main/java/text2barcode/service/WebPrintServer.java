/*
 * Runs the web print endpoints on a plain HTTP port and a TLS port that share one route table.
 * Both servers forward raw request data to onRawRequest, which prints it through every template of
 * service type lanShare. start() stops any running servers, then brings up each port independently
 * and reports the outcome as app messages. stop() clears both server references, which the status
 * getters rely on.
 */
package text2barcode.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import text2barcode.app.py.utils.PrintHandler;
import text2barcode.app.py.utils.PythonPrintHandler;
import text2barcode.app.py.utils.PythonScriptHandler;
import text2barcode.app.template.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.modules.http.HttpResponseIO;
import text2barcode.modules.http.HttpRoutes;
import text2barcode.modules.http.HttpServer;
import text2barcode.modules.tcp.CertificateIdentity;
import text2barcode.printer.PrintContext;
import text2barcode.printer.PrintExecutorFactory;
import text2barcode.storage.AppData;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;

public class WebPrintServer {

  /**
   * Shared by both servers, so HTTP and HTTPS expose identical endpoints.
   */
  private final HttpRoutes routes = new HttpRoutes();

  private HttpServer http;
  private HttpServer https;

  public WebPrintServer() {
    // The root route echoes the request back as JSON.
    routes.add("GET", "/", request -> new HttpResponseIO(200).json(request));
    // Controller routes name a class and a method. For example, POST /write invokes
    // WebPrintController.write.
    routes.add("GET", "/available", WebPrintController.class, "available");
    routes.add("GET", "/config", WebPrintController.class, "config");
    routes.add("POST", "/convert", WebPrintController.class, "convert");
    routes.add("GET", "/default", WebPrintController.class, "defaultPrinter");
    routes.add("POST", "/read", WebPrintController.class, "read");
    routes.add("POST", "/write", WebPrintController.class, "write");
  }

  public void startHttpServer(int port) throws Exception {
    http = new HttpServer(routes);
    http.onRawRequestListener = (client, data) -> onRawRequest(client, data);
    http.start(port);
  }

  /**
   * The PKCS#12 identity is loaded from the classpath each time the TLS server starts.
   */
  public void startHttpsServer(int port) throws Exception {
    InputStream p12 = ClassLoader.getSystemResourceAsStream("text2barcode/ssl/domain.p12");
    CertificateIdentity identity = CertificateIdentity.fromP12InputStream(p12, "P12_PASSWORD_PLACEHOLDER");
    https = new HttpServer(identity, routes);
    https.onRawRequestListener = (client, data) -> onRawRequest(client, data);
    https.start(port);
  }

  /**
   * stop() runs first so that a restart with changed ports leaves no old listener open. Each port
   * gets its own try, so a TLS failure still leaves plain HTTP running. Successes and errors are
   * each sent as one newline-joined notification.
   */
  public synchronized void start() {

    Log.d("WebPrintServer.start");
    stop();

    AppData appData = AppData.get();
    List<String> messages = new ArrayList<>();
    List<String> errors = new ArrayList<>();

    try {
      startHttpServer(appData.webPrintPort);
      messages.add("Port " + appData.webPrintPort + " is activated for printing");
    } catch (Exception e) {
      e.printStackTrace();
      errors.add("ERROR: " + e.getMessage());
    }

    try {
      startHttpsServer(appData.webPrintSport);
      messages.add("Port " + appData.webPrintSport + " is activated for printing");
    } catch (Exception e) {
      e.printStackTrace();
      errors.add("ERROR: " + e.getMessage());
    }

    if (!messages.isEmpty()) {
      Events.notifyAppMessage(Strings.join(messages, "\n"));
    }

    if (!errors.isEmpty()) {
      Events.notifyAppMessageError(Strings.join(errors, "\n"));
    }
  }

  /**
   * Nulling the fields makes isAliveHttpPort return false and getActiveHttpPort return -1. It also
   * makes repeated calls harmless.
   */
  public void stop() {
    Log.d("WebPrintServer.stop");

    if (http != null) {
      http.stop();
      http = null;
    }

    if (https != null) {
      https.stop();
      https = null;
    }
  }

  /**
   * Only the plain HTTP server is checked; the TLS server's state is not considered.
   */
  public boolean isAliveHttpPort() {
    return (http != null ? http.isAlive() : false);
  }

  public int getActiveHttpPort() {
    if (http != null) {
      return http.getServerSocketListener().getLocalPort();
    }

    return -1;
  }

  /**
   * The same bytes are printed once for each lanShare template, so two such templates print the
   * job twice and none drops it. An exception stops the remaining templates and is reported as an
   * app error, not rethrown.
   */
  public void onRawRequest(Socket client, byte[] data) throws Exception {

    int port = client.getLocalPort();
    InetAddress remoteAddress = client.getInetAddress();
    String ipAddress = remoteAddress.getHostAddress();

    Log.d("WebPrintServer.onRawRequest port:%s", port);

    try {
      List<T2bTemplate> list = T2bTemplate.dao.all();

      for (T2bTemplate template : list) {
        if (template.serviceType == T2bTemplate.ServiceType.lanShare) {
          printRaw(template, ipAddress, port, data);
        }
      }

    } catch (Exception e) {
      Events.notifyAppMessageError(e.getMessage());
    }
  }

  /**
   * Sets up a print listener only when a script is registered for the template's uuid and the
   * license allows a trial. In that case the script's output lines go to the log or to error
   * events, and its handler, tagged with the client ip and port, becomes the listener. Otherwise
   * the template prints without a listener.
   */
  private void printRaw(T2bTemplate template, String ipAddress, int port, byte[] data)
      throws Exception {

    Events.notifyLog(port + " -> " + template.name);

    PrintExecutorFactory executorFactory = new PrintExecutorFactory();

    PythonScriptHandler pythonScript = PythonScriptManager.getInstance().getScript(template.uuid);

    if (pythonScript != null && LicenseManager.get().canTry()) {

      pythonScript.setOutputListener((line, isError) -> {
        if (isError) {
          Events.notifyError(new FileWatcherError("PrintHandler: " + line));
        } else {
          Events.notifyLog("PrintHandler: " + line);
        }
      });

      PrintHandler eventHandler = pythonScript.getPrintHandler();
      PythonPrintHandler pythonPrintHandler = PythonPrintHandler.createFromLanShare(eventHandler, ipAddress, port);
      executorFactory.setPrintListener(pythonPrintHandler);
    }

    PrintContext printContext = new PrintContext(template, executorFactory);
    printContext.printRaw(new ByteArrayInputStream(data));
  }
}
