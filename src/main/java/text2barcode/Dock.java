/*
 * Manages the system-tray icon and its popup menu as a lazily created singleton, and also installs
 * a desktop reopen handler. The constructor subscribes to app events. Service start and stop
 * rebuild the popup so the toggle item shows the right label, and app messages become tray
 * balloons. Menu actions look up MainFrame and FileWatcherService at click time. When the tray is
 * unsupported or the icon has been destroyed, trayIcon is null and the update methods do nothing.
 */
package text2barcode;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import text2barcode.app.MainFrame;
import text2barcode.events.Events;
import text2barcode.service.FileWatcherService;
import text2barcode.utils.ImageUtils;
import text2barcode.utils.Lang;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Utils;

public class Dock 
{

    /**
     * Holds the one Dock, so the event receivers are registered only once.
     */
    private static Dock instance;   
    /**
     * Null until initTrayIcon succeeds on a supported tray, and null again after destroyTrayIcon.
     */
    private TrayIcon trayIcon;  
    
    private Dock() {
        registerReceivers();
    }  
    
    public static Dock get() {
        if (Dock.instance == null) {
            Dock.instance = new Dock();
        }
        return Dock.instance;
    }
    
    public void initTrayIcon() {
        Log.d("Dock.initTrayIcon");
        try {       
            if (SystemTray.isSupported()) {
                this.trayIcon = new TrayIcon(ImageUtils.iconImage64, "Text2 Barcode LD", createPopupMenu());
                this.trayIcon.setImageAutoSize(true);
                this.trayIcon.setToolTip("Text2 Barcode LD");
                // Activating the icon runs the same handler as the bold title item and focuses the
                // main window.
                this.trayIcon.addActionListener(this::openMainMenu);
                SystemTray tray = SystemTray.getSystemTray();
                tray.add(this.trayIcon);
            }  
        } catch (Exception ex) {
            // Errors are printed and swallowed, so the app still starts without a working tray
            // icon.
            ex.printStackTrace();
        }        
    } 

    public void destroyTrayIcon() {
        Log.d("Dock.destroy");
        try {
            if (SystemTray.isSupported()) {
                SystemTray tray = SystemTray.getSystemTray();
                tray.remove(this.trayIcon);
                this.trayIcon = null;
            }    
        } catch (Exception ex) {
            ex.printStackTrace();
        }     
    }

    /**
     * The start or stop label reflects the service state when the menu is built, which is why the
     * receivers rebuild the whole menu through invalidatePopupMenu when services change.
     */
    public PopupMenu createPopupMenu() {
        PopupMenu popup = new PopupMenu();

        String title = "Text2 Barcode LD" + " v" + "5.1.21";   
        addMenuItem(popup, title, this::openMainMenu, true);

        popup.addSeparator();

        addMenuItem(popup, Lang.get("window.open"), this::showMainWindow);
        addMenuItem(popup, Lang.get("window.hide"), this::hideMainWindow);

        FileWatcherService service = FileWatcherService.getInstance();
        if (service.isRunning()) {
            addMenuItem(popup, Lang.get("TemplateListPanel.btnStop.text"), this::toggleService); 
        } else {
            addMenuItem(popup, Lang.get("TemplateListPanel.btnStart.text"), this::toggleService); 
        }

        popup.addSeparator();

        addMenuItem(popup, Lang.get("exit"), this::exitApplication);

        return popup;
    }    

    /**
     * Every item uses 14-point Arial; only the title item passes bold.
     */
    private static void addMenuItem(PopupMenu popup, String label, ActionListener listener, boolean bold) 
    {
        MenuItem item = new MenuItem(label);
        item.setFont(new Font("Arial", bold ? Font.BOLD : Font.PLAIN, 14));
        item.addActionListener(listener);
        popup.add(item);
    }    

    private static void addMenuItem(PopupMenu popup, String label, ActionListener listener) {
        addMenuItem(popup, label, listener, false);
    }

    private void openMainMenu(ActionEvent e) 
    {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) {
            SwingUtil.frameFocus(mainFrame);
        }
    }

    private void showMainWindow(ActionEvent e) 
    {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) { 
            SwingUtil.frameFocus(mainFrame);
        }
    }

    private void hideMainWindow(ActionEvent e) 
    {
        MainFrame mainFrame = MainFrame.getInstance();
        if (mainFrame != null) {
            mainFrame.setVisible(false);
        }
    }

    /**
     * Checks the live service state at click time rather than the label, so a stale menu still
     * toggles correctly.
     */
    private void toggleService(ActionEvent e) 
    {
        FileWatcherService service = FileWatcherService.getInstance();
        if (service.isRunning()) {
            service.stop();
        } else {
            service.start();
        }
    }

    private void exitApplication(ActionEvent e) 
    {
        // Removes the icon before exiting; System.exit also runs the JVM shutdown hooks, including
        // the one App.start registers.
        destroyTrayIcon();
        System.exit(0);
    }

    /**
     * Replacing the popup is the only way the item labels change, since createPopupMenu fixes them
     * when it builds the menu.
     */
    public void invalidatePopupMenu() {
        if (this.trayIcon != null) {
            this.trayIcon.setPopupMenu(createPopupMenu());
        }
    }

    public void displayMessage(String caption, String message, TrayIcon.MessageType messageType) {
        if (this.trayIcon != null) {
            this.trayIcon.displayMessage(caption, message, messageType);
        }
    }

    /**
     * Plain balloon with no message type icon.
     */
    public void displayMessage(String caption, String message) {
        displayMessage(caption, message, TrayIcon.MessageType.NONE);
    }

    /**
     * Looks up the java.awt.desktop types by name through reflection, so this code needs no
     * compile-time reference to them. Any failure, such as a missing class or method, is logged,
     * and the app continues without reopen handling.
     */
    public void initDock() {
        try {
            //Instancia de la clase Desktop para acceder a las funcionalidades del sistema
            Desktop desktop = Desktop.getDesktop();

            //Obtener el método addAppEventListener usando reflexión y la interfaz SystemEventListener
            Method addAppEventListenerMethod = Utils.getMethod(desktop.getClass(), "addAppEventListener", "java.awt.desktop.SystemEventListener");

            //Crear una instancia de AppReopenedListener usando reflexión
            Object appReopenedListener = Utils.newInstance("java.awt.desktop.AppReopenedListener", (proxy, method, args) -> {
                //Ejecutar cuando se reabre la aplicación (clic en el icono del Dock u otra acción)
                if (method.getName().equals("appReopened")) {
                    // The handler returns null for every call on the proxy. On appReopened it only
                    // makes the main window visible and does not focus it as frameFocus does.
                    MainFrame mainFrame = MainFrame.getInstance();
                    if (mainFrame != null) {
                        mainFrame.setVisible(true);
                    }
                }
                return null;
            });

            //Invocar el método addAppEventListener con el AppReopenedListener
            addAppEventListenerMethod.invoke(desktop, appReopenedListener);

        } catch (Exception e) {
            Log.d("Dock.initDock.error: " + e.getMessage());
        }
    }

    /**
     * App messages appear as tray balloons titled Message or Error, with the event value as the
     * text. They are dropped when there is no tray icon.
     */
    private void registerReceivers() {
        Events.registerServicesStarted(evt -> invalidatePopupMenu());
        Events.registerServicesStoped(evt -> invalidatePopupMenu());
        Events.registerAppMessage( evt -> displayMessage("Message", evt.getValue()) );
        Events.registerAppMessageError( evt -> displayMessage("Error", evt.getValue()) );
    }





    
}
