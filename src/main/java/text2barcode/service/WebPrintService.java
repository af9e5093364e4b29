/*
 * Holds one lazily created WebPrintServer behind a singleton. Start and stop pass through to it,
 * and startIfNecessary chooses between them from the webAutoRun setting.
 */
package text2barcode.service;

import text2barcode.storage.AppData;

public final class WebPrintService {

  private static WebPrintService instance;

  public final WebPrintServer webPrintServer;

  private WebPrintService() {
    webPrintServer = new WebPrintServer();
  }

  public synchronized void start() {
    webPrintServer.start();
  }

  public void stop() {
    webPrintServer.stop();
  }

  public boolean isAlive() {
    return webPrintServer.isAliveHttpPort();
  }

  /**
   * Calling this after settings change stops a running server when auto-run has been turned off.
   */
  public void startIfNecessary() {
    AppData appData = AppData.get();

    if (appData.webAutoRun) {
      start();
    } else {
      stop();
    }
  }

  public static WebPrintService getInstance() {
    if (instance == null) {
      instance = new WebPrintService();
    }

    return instance;
  }

}
