/*
 * A persisted advertising entry holding contact details and a banner image path, stored through a
 * shared JsonDao. nextAdvertising rotates through the stored entries: it returns the first one not
 * yet shown, then marks it shown and saves it. Once all entries have been shown, it clears every
 * flag and restarts from the first entry. Any failure during the rotation yields null instead of
 * an exception.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;

import zaldetra.components.ResizedIcon;
import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.Log;

@JsonTypeName("advertising")
public class Advertising extends JsonModel {

    /**
     * Obtained once, at class initialisation, and used by every static method below.
     */
    public static final JsonDao<Advertising> dao
            = JsonDB.getDao(Advertising.class);

    @JsonProperty
    public String pageUrl;
    @JsonProperty
    public String email;
    @JsonProperty
    public String phone;
    @JsonProperty
    public String whatsapp;
    @JsonProperty
    public String bannerName;
    @JsonProperty
    public String bannerPath;
    @JsonProperty
    public boolean wasShown;

    public Async<ResizedIcon> getBanner() {
        // Each call creates a new AsyncCallable that builds a new icon from bannerPath; nothing is
        // cached.
        return new AsyncCallable<>(() -> new ResizedIcon(bannerPath));
    }

    public static Advertising nextNotWatched(List<Advertising> src) throws Exception {
        Log.d("T2bAdvertising.nextNotWatched");
        for (Advertising it : src) {
            if (!it.wasShown) {
                return it;
            }
        }
        return null;
    }

    public static void resetWatched(List<Advertising> src) throws Exception {
        Log.d("T2bAdvertising.resetWatched");
        for (Advertising it : src) {
            it.wasShown = false;
        }
        // Saves the entries one by one, so the store is rewritten once per entry.
        dao.save(src);
    }

    public static Advertising nextAdvertising() {
        try {
            List<Advertising> list = dao.all();
            if (list.isEmpty()) {
                return null;
            }
            Advertising notWatched = nextNotWatched(list);
            if (notWatched == null) {
                resetWatched(list);
                // After the reset, every entry is unshown, so the first one restarts the cycle.
                // With three entries all shown, the flags are cleared and the first entry is
                // returned and marked shown, so the next call returns the second.
                notWatched = list.get(0);
            }
            if (notWatched == null) {
                return null;
            }
            notWatched.wasShown = true;
            // save matches by uuid, so this overwrites the stored record of this entry.
            dao.save(notWatched);
            return notWatched;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean wasShown(String bannerName, List<Advertising> list) {
        for (Advertising advertising : list) {
            // Only the first entry with this banner name decides the result; when no entry
            // matches, the result is false.
            if (advertising.bannerName.equals(bannerName)) {
                return advertising.wasShown;
            }
        }
        return false;
    }

}
