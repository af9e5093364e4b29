/*
 * Holds directory paths under `FileManager.userDataDir` and three volatile limits with static
 * getters and setters. The defaults 5, 3 and 10 apply until a setter runs.
 */
package text2barcode.config;

import juno.io.Paths;

import text2barcode.utils.FileManager;

public final class AppConfigs {

    /**
     * These paths resolve once, when the class loads, from the `userDataDir` value at that moment.
     */
    public static final String LOG_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "log");
    public static final String ADVERTISING_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "cache", "advertising");
    public static final String FORMATS_DIRECTORY_PATH = Paths.join(FileManager.userDataDir, "formats");

    // Limites de la version gratuita, actualizados por LicenseTask (solo en memoria).
    private static volatile int freeVersionPrintLimit = 5;
    private static volatile int freeVersionTemplateLimit = 3;
    private static volatile int waitTimeToHideAds = 10;

    /**
     * Plain volatile reads and writes, so each getter sees the last value set by any thread. No
     * read-then-set sequence is atomic.
     */
    public static int getFreeVersionPrintLimit() {
        return freeVersionPrintLimit;
    }

    public static void setFreeVersionPrintLimit(int limit) {
        freeVersionPrintLimit = limit;
    }

    public static int getFreeVersionTemplateLimit() {
        return freeVersionTemplateLimit;
    }

    public static void setFreeVersionTemplateLimit(int limit) {
        freeVersionTemplateLimit = limit;
    }

    public static int getWaitTimeToHideAds() {
        return waitTimeToHideAds;
    }

    public static void setWaitTimeToHideAds(int secs) {
        waitTimeToHideAds = secs;
    }
}
