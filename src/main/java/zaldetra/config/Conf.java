/*
 * Keeps runtime overrides for the free-version limits and the ad-hiding delay in an in-memory JSON
 * object. Each getter returns the value stored under the key named like its ConfConst constant, or
 * that constant when no override has been stored.
 */
package zaldetra.config;

import org.json.JSONObject;

public class Conf implements ConfConst {

    /**
     * Starts empty, so every getter returns its ConfConst default until the matching setter has
     * run in this process.
     */
    private static final JSONObject map = new JSONObject();

    public static int getPrintLimitForFreeVersion() {
        return map.optInt("_PRINT_LIMIT_FOR_FREE_VERSION", _PRINT_LIMIT_FOR_FREE_VERSION);
    }

    public static void setPrintLimitForFreeVersion(int val) {
        map.put("_PRINT_LIMIT_FOR_FREE_VERSION", val);
    }

    public static int getTemplatesLimitForFreeVersion() {
        return map.optInt("_TEMPLATES_LIMIT_FOR_FREE_VERSION",
                _TEMPLATES_LIMIT_FOR_FREE_VERSION);
    }

    public static void setTemplatesLimitForFreeVersion(int val) {
        map.put("_TEMPLATES_LIMIT_FOR_FREE_VERSION", val);
    }

    public static int getSecsWaitingHideAds() {
        return map.optInt("_SECS_WAITING_HIDE_ADS", _SECS_WAITING_HIDE_ADS);
    }

    public static void setSecsWaitingHideAds(int val) {
        map.put("_SECS_WAITING_HIDE_ADS", val);
    }

}
