/*
 * Starts the desktop application: main parses the command-line options, start saves the device id,
 * and then the tray, dock and main window are built on the Swing event thread before the services
 * and the task scheduler start. A shutdown hook registered in start calls onStop, which removes
 * the tray icon and stops the scheduler and both services. Once the constructor has run, the
 * single App is reachable through getApp.
 */
package text2barcode;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import juno.util.Convert;
import juno.util.Strings;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import text2barcode.app.MainFrame;
import text2barcode.service.FileWatcherService;
import text2barcode.service.WebPrintService;
import text2barcode.shedule.TaskScheduler;
import text2barcode.storage.AppData;
import text2barcode.utils.Log;
import text2barcode.utils.SysInfo;

public class App 
{

    /**
     * Set by the constructor; getApp returns null until main has created the App.
     */
    private static App instance;

    final TaskScheduler scheduler;
    final CommandLine cmd;

    private App(CommandLine cmd) {
        this.scheduler = new TaskScheduler();
        this.cmd = cmd;
        App.instance = this;
    }

    public static App getApp() {
        return App.instance;
    }

    /**
     * Device info is saved before any UI exists, so a missing MAC address makes start throw, and
     * main shows the error instead of opening the window.
     */
    protected void onStart() throws Exception 
    {   
        Log.d("App.onStart");
        retrieveAndStoreDeviceInfo();

        EventQueue.invokeLater(this::initializeUI);          
    }


    public void initializeUI() 
    {         
        // The look and feel is installed before MainFrame is created, so its components pick up
        // the FlatLaf settings.
        UI.init();

        //Inicializar Dock
        Dock dock = Dock.get();
        dock.initTrayIcon();
        dock.initDock();

        //Inicializar ventana principal
        MainFrame main = MainFrame.getInstance();
        // Closing the window only hides it, and the app keeps running behind the tray icon. The
        // visible option defaults to true when it is absent, because commons-cli returns null for
        // a missing option.
        main.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);  
        main.setVisible( Convert.toBool(cmd.getOptionValue("visible"), true) );
        
        //Inicializar servicios
        initializeServices();

        //Iniciar temporizador
        scheduler.start();        
    }


    protected void onStop()  
    {
        Log.d("App.onStop");
        // The tray icon is removed on the event thread, while the scheduler and services are
        // stopped directly on the shutdown-hook thread.
        EventQueue.invokeLater(() -> {
            Dock dock = Dock.get();
            dock.destroyTrayIcon();
        });
        scheduler.cancel();
        stopServices();
    }

    public synchronized void retrieveAndStoreDeviceInfo() throws Exception 
    {
        SysInfo info = SysInfo.get();
        String deviceId = info.macAddress;
        if (Strings.isEmpty(deviceId))
            throw new Exception("Could not find the app code");

        AppData appData = AppData.load();
        // Colons are stripped from the MAC, so 00:1A:2B:3C:4D:5E is stored as 001A2B3C4D5E.
        appData.deviceId = deviceId.replace(":", "");
        appData.guardarOrFail();
    }

    private void initializeServices() 
    {
        //Iniciar monitoreo de carpetas
        boolean autorun = Convert.toBool(cmd.getOptionValue("autorun"), false);
        // The file watcher starts only when autorun is true, but stopServices stops it in every
        // case.
        if (autorun) {
            FileWatcherService service = FileWatcherService.getInstance();
            service.start();
        }
       
        //Iniciar servicio de impresion web
        WebPrintService httpServer = WebPrintService.getInstance();
        httpServer.startIfNecessary();
       
    }   
    
    private void stopServices() 
    {
        //Detener monitoreo de carpetas
        FileWatcherService service = FileWatcherService.getInstance();
        service.stop();
        
        //Detener servidor web
        WebPrintService httpServer = WebPrintService.getInstance();
        httpServer.stop();
    }

    public final void start() throws Exception 
    {
        Runtime runtime = Runtime.getRuntime();
        // The hook is registered before onStart, so onStop still runs at JVM exit even if startup
        // throws.
        runtime.addShutdownHook(new Thread(this::onStop));
        this.onStart();
    }
   
    public static void main(String[] args) throws Exception 
    {   
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("java.net.preferIPv4Stack", "true");

        try {
 
            Options options = new Options();
            // Each option takes a value, for example -v false or --autorun true.
            options.addOption("v", "visible", true, "Show the main window (true/false). Default is 'true'.");
            options.addOption("a", "autorun", true, "Auto-run file watcher service (true/false). Default is 'false'.");

            CommandLineParser clParser = new DefaultParser();
            CommandLine cmd = clParser.parse(options, args);
            new App(cmd).start();


        } catch (ParseException e) {
            JOptionPane.showMessageDialog(null, "Error parsing command line options: " + e.getMessage());
            // Errors are shown in a dialog and then rethrown, so main still ends with the failure.
            throw e;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            throw e;
        }
    }

}
