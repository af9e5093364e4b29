/*
 * Gathers fixed settings that Conf inherits by implementing this interface: application identity,
 * FTP connection parameters, web links, edition colours, free-version default limits, ad timing
 * and file-system locations. The locations are derived from the user's home and data directories
 * through FileManager.
 */
package zaldetra.config;

import java.awt.Color;

import zaldetra.utils.FileManager;

public interface ConfConst {

    //@PRODUCT_OPTIONS
    public static final String APP_NAME = "PDF Label CUT";
    public static final int APP_ID = 2;
    public static final String APP_UUID = "00000000-0000-0000-0000-000000000000";
    public static final String APP_VERSION = "2.2.2";
    public static final boolean APP_DEBUG = false;

    public static final String APP_KEY = "<APP_KEY>";
    //FTP-CONFIG
    public static final String FTP_HOST = "ftp.vendor.example";
    public static final int FTP_PORT = 21;
    public static final String FTP_USERNAME = "user@vendor.example";
    public static final String FTP_PASSWORD = "<FTP_PASSWORD>";
    public static final boolean FTP_TLS = false;
    public static final int FTP_CONNECT_TIMEOUT = 14000;
    public static final String URL_PAY = "https://payment.vendor.example/";
    public static final String URL_TUTORIAL = "https://vendor.example/zaldetra/tutorial";
    //UI/UX
    public static final Color FREE_COLOR = new Color(204, 0, 0);
    /**
     * Both edition colours are built once, when the interface is initialised; decode reads the hex
     * string as a 24-bit RGB value.
     */
    public static final Color PRO_COLOR = Color.decode("#46B39C");

    //DISTRIBUTION
    public static final int _PRINT_LIMIT_FOR_FREE_VERSION = 5;
    public static final int _TEMPLATES_LIMIT_FOR_FREE_VERSION = 3;
    public static final int _SECS_WAITING_HIDE_ADS = 10;

    // 5 minutes, in milliseconds
    public static final long PERIOD_FOR_ADS = 300000L;

    /**
     * Fields without modifiers are still public, static and final, as every interface field is.
     * They are computed once at interface initialisation, so they reflect the user home and
     * FileManager.userDataDir at that moment. The application home sits in the user's Documents
     * folder, under a folder named APP_NAME.
     */
    static final String PATH_APP_HOME = FileManager.path(
            FileManager.userHome(), "Documents", APP_NAME);

    static final String PATH_LOG_DEBUG = FileManager.path(
            FileManager.userDataDir, "log");

    /**
     * The advertising cache is one level below PATH_CACHE.
     */
    static final String PATH_ADVERTISING = FileManager.path(
            FileManager.userDataDir, "cache", "advertising");

    static final String PATH_CACHE = FileManager.path(
            FileManager.userDataDir, "cache");

}
