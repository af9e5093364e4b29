/*
 * Serves the HTTP endpoints of a local label-printing service. They list printers, report a
 * default printer, accept raw print data, return a canned status, describe the supported
 * conversions, and turn images or PDFs into label code. Plain and multipart write requests are
 * reduced to one JSON shape with a "device" object and a "data" string. print() then dispatches on
 * the device's connection type to driver, network or template printing. Convert dithers each image
 * page into graphic label code and can send the result down the same print path. Printer
 * descriptors come from PrinterSocketFactory.getPrinterJson, and settings are read from
 * AppData.get() on each call.
 */
package text2barcode.service;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageSwing;
import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.zpl.image.ZplDitheredImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import juno.http.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.app.template.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.modules.graphics.PdfImage;
import text2barcode.modules.http.HttpRequestIO;
import text2barcode.modules.http.HttpResponseIO;
import text2barcode.modules.http.Part;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.printer.PrintContext;
import text2barcode.printer.PrinterSocketFactory;
import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.Sys;

public class WebPrintController {

  /**
   * Driver printers from FilterPrinter come first. Stored templates are appended after them only
   * when webEnabledTemplates is set, and both kinds share the single "printer" array.
   */
  public HttpResponseIO available(HttpRequestIO request) throws Exception {

    JSONArray array = new JSONArray();

    List<DriverPrinter> printers = FilterPrinter.getPrinters();
    for (DriverPrinter it : printers) {
      array.put(PrinterSocketFactory.getPrinterJson(it));
    }

    AppData appData = AppData.get();
    if (appData.webEnabledTemplates) {
      List<T2bTemplate> templates = T2bTemplate.dao.all();
      for (T2bTemplate it : templates) {
        array.put(PrinterSocketFactory.getPrinterJson(it));
      }
    }

    JSONObject result = new JSONObject();
    result.put("printer", array);

    return new HttpResponseIO(200)
        .json(result);
  }

  /**
   * Prefers the system's default print service and falls back to the first stored template. If
   * neither exists, it still answers 200, with an empty object rather than an error.
   */
  public HttpResponseIO defaultPrinter(HttpRequestIO request) throws Exception {

    PrintService service = PrintServiceLookup.lookupDefaultPrintService();
    if (service != null) {
      DriverPrinter dp = new DriverPrinter(service);
      JSONObject result = PrinterSocketFactory.getPrinterJson(dp);
      return new HttpResponseIO(200).json(result);
    }

    T2bTemplate t = T2bTemplate.dao.first();
    if (t != null) {
      JSONObject result = PrinterSocketFactory.getPrinterJson(t);
      return new HttpResponseIO(200).json(result);
    }

    return new HttpResponseIO(200).json(new JSONObject());
  }

  /**
   * Multipart requests carry their JSON in the "json" form param. Any other request carries it as
   * the raw body.
   */
  public HttpResponseIO write(HttpRequestIO request) throws Exception {

    if (request.isMultipart()) {
      return writeMultipart(request);
    }

    return writeTextPlain(request.headers, new JSONObject(request.data()));
  }

  /**
   * A missing "device", "connection", "uid" or "data" throws before the try, so it surfaces as an
   * exception rather than a result:false body. Print failures inside the try are turned into HTTP
   * 200 with result false, and the exception message goes into both "message" and "error".
   */
  private HttpResponseIO writeTextPlain(Headers headers, JSONObject json) throws Exception {

    JSONObject device = json.optJSONObject("device");
    String data = json.getString("data");

    String connection = device.getString("connection");
    String uid = device.getString("uid");

    JSONObject result = new JSONObject();

    try {
      String message = print(headers, connection, uid, data);

      result.put("result", true);
      result.put("message", message);

    } catch (Exception e) {
      result.put("result", false);
      result.put("message", e.getMessage());
      result.put("error", e.getMessage());
    }

    return new HttpResponseIO(200).json(result);
  }

  /**
   * The "blob" param is stored under "data", overwriting any data already in the JSON, so
   * writeTextPlain sees the same shape as a plain request.
   */
  private HttpResponseIO writeMultipart(HttpRequestIO request) throws Exception {
    JSONObject json = new JSONObject(request.params.get("json"));

    String blob = request.params.get("blob");
    json.put("data", blob);

    return writeTextPlain(request.headers, json);
  }

  /**
   * Logs the origin and target uid before anything is printed. The early return below only fires
   * when both the origin prefix and the data prefix match.
   */
  private String print(Headers headers, String connection, String uid, String data) throws Exception {

    String origin = headers.getValue("Origin", "data");
    Events.notifyLog(origin + " -> " + uid);

    // Status query sent as a test print by this site is answered without printing
    if (origin.startsWith("https://www.mercadolibre.com.mx") && data.startsWith("~HQES")) {
      return "successful test print";
    }

    // Returns the success message of the chosen path. "bluetooth" and "usb" reach methods that
    // always throw, and an unmatched value such as "serial" falls through to the throw below.
    switch (connection) {
      case "driver":
        return printByDriver(uid, data);
      case "bluetooth":
        return printByBluetooth(uid, data);
      case "network":
        return printByNetwork(uid, data);
      case "usb":
        return printByUsb(uid, data);
      case "ttb":
        return printByTemplate(uid, data);
    }

    throw new Exception(connection + " connection not support");
  }

  /**
   * The uid is treated as a template uuid, and the data goes unchanged to that template's
   * PrintContext.
   */
  private String printByTemplate(String uuid, String data) throws Exception {
    T2bTemplate template = T2bTemplate.dao.find(uuid);

    if (template == null) {
      throw new Exception("Specified printer could not be found.");
    }

    PrintContext printContext = new PrintContext(template);
    printContext.printRaw(data);
    return Lang.get("job.printed.successfully.in", template.name);
  }

  /**
   * Builds an executor with one printer and sends the data using the configured web code page. The
   * driver socket also follows the hardware-acceleration setting.
   */
  private String printByDriver(String driverName, String data) throws Exception {

    AppData appData = AppData.get();
    PrinterSocket printer = PrinterSocketFactory
        .createSocketForDriverPrinter(driverName, appData.webIsHardwareAcceleration);

    LabelPrintExecutor executor = new LabelPrintExecutor();
    executor.printers.add(printer);
    executor.execute(data, appData.webCodePage);

    return Lang.get("job.printed.successfully.in", printer.name());
  }

  /**
   * The ip is handed to NetPrinter as is, and the success message names the ip rather than a
   * printer name.
   */
  private String printByNetwork(String ip, String data) throws Exception {
    PrinterSocket printer = new NetPrinter(ip);

    AppData appData = AppData.get();
    LabelPrintExecutor executor = new LabelPrintExecutor();
    executor.printers.add(printer);
    executor.execute(data, appData.webCodePage);

    return Lang.get("job.printed.successfully.in", ip);
  }

  private String printByBluetooth(String addr, String data) throws Exception {
    throw new Exception("Bluetooth connection not support");
  }

  private String printByUsb(String vid_pid, String data) throws Exception {
    throw new Exception("USB connection not support");
  }

  /**
   * The request and any target device are ignored. The reply is framed by the STX (\002) and ETX
   * (\003) control characters.
   */
  public HttpResponseIO read(HttpRequestIO request) throws Exception {
    // Fixed status reply of a printer with no errors and no warnings
    String result = "\002\n\n  PRINTER STATUS                            \n"
        + "   ERRORS:         0 00000000 00000000      \n"
        + "   WARNINGS:       0 00000000 00000000      \n\003";

    return new HttpResponseIO(200).text(result);
  }

  /**
   * Every listed input format maps to the single target "zpl". All eight keys share the same
   * JSONArray instance.
   */
  public HttpResponseIO config(HttpRequestIO request) {
    JSONArray types = new JSONArray();
    types.put("zpl");

    JSONObject supportedConversions = new JSONObject();
    supportedConversions.put("jpg", types);
    supportedConversions.put("tif", types);
    supportedConversions.put("pdf", types);
    supportedConversions.put("bmp", types);
    supportedConversions.put("pcx", types);
    supportedConversions.put("gif", types);
    supportedConversions.put("png", types);
    supportedConversions.put("jpeg", types);

    JSONObject application = new JSONObject();
    application.put("supportedConversions", supportedConversions);
    application.put("version", "5.1.21");
    application.put("apiLevel", 4);
    application.put("buildNumber", 445);
    application.put("platform", Sys.platform());

    JSONObject result = new JSONObject();
    result.put("application", application);

    return new HttpResponseIO(200).json(result);
  }

  /**
   * Requires a "json" param containing an "options" object, plus a file part named "blob". If
   * options is absent, the optString calls below throw.
   */
  public HttpResponseIO convert(HttpRequestIO request) throws Exception {

    JSONObject json = new JSONObject(request.params.get("json"));
    JSONObject options = json.optJSONObject("options");

    Part blob = request.files.get("blob");
    InputStream content = blob.contentAsInpuStream();

    // a PDF gives one label per page, rendered as a PDF service prints it
    List<PixelImage> pages = blob.contentAsString().startsWith("%PDF") ? pdfPages(blob) : List.of(new PixelImageSwing(content));
    // Width and height in the reply come from the first page only. A PDF that yields no pages
    // makes get(0) throw.
    PixelImage image = pages.get(0);
    String data = "";
    // Each page becomes one label anchored at 0,0, and the labels are concatenated. A three-page
    // PDF therefore gives three labels back to back in data.
    for (PixelImage page : pages) {
      ZplImage graphics = new ZplDitheredImage(page);
      graphics.setPoint(0, 0);
      data += graphics.getZplCodeLabel();
    }

    // Only "print" does anything. It needs the same device fields as write and sends the
    // concatenated labels through print(). The returned message is dropped, and a failure
    // propagates as an exception instead of a result:false body.
    if (options.optString("action", "").equals("print")) {
      JSONObject device = json.optJSONObject("device");

      String connection = device.getString("connection");
      String uid = device.getString("uid");

      print(request.headers, connection, uid, data);

    } else if (options.optString("action", "").equals("store")) {

    }

    JSONObject result = new JSONObject();
    result.put("width", image.getWidth());
    result.put("height", image.getHeight());
    result.put("data", data);
    result.put("filename", (String) null);

    return new HttpResponseIO(200).json(result);
  }

  /**
   * Writes the upload to a temporary file because PdfImage is built from a File. Each page is read
   * as an image, and the file is deleted in finally even if rendering fails.
   */
  private static List<PixelImage> pdfPages(Part blob) throws Exception {
    File pdf = File.createTempFile("convert", ".pdf");
    Files.write(pdf.toPath(), blob.contentAsBytes());
    List<PixelImage> pages = new ArrayList<>();
    try (PdfImage images = new PdfImage(pdf)) {
      while (images.hasMoreElements()) {
        pages.add(new PixelImageSwing(images.nextElement()));
      }
    } finally {
      pdf.delete();
    }
    return pages;
  }

}
