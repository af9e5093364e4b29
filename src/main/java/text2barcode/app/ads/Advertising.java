/*
 * Stores advertisements through a JSON-backed DAO and rotates through them. nextAdvertising loads
 * all entries and picks the first one whose wasShown flag is false; when every entry has been
 * shown it clears all flags, saves them and restarts from the first entry. The chosen entry is
 * marked shown and saved before it is returned, so the stored flags carry the rotation from one
 * call to the next.
 */
package text2barcode.app.ads;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

import juno.concurrent.Async;
import juno.concurrent.AsyncCallable;

import zaldetra.components.ResizedIcon;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;

import text2barcode.db.JsonDB;
import text2barcode.utils.Log;

/**
 * The Class Advertising.
 */
@JsonTypeName("advertising")
public class Advertising extends JsonModel {

	/* entity access object */
	public static final JsonDao<Advertising> dao = JsonDB.getDao(Advertising.class);

	/* links */
	@JsonProperty
	public String pageUrl;
	/* contact information */
	@JsonProperty
	public String email;
	@JsonProperty
	public String phone;
	@JsonProperty
	public String whatsapp;
	/* banner */
	@JsonProperty
	public String bannerName;
	@JsonProperty
	public String bannerPath;
	/**
	 * Stored flag that drives the rotation: set when the entry is chosen, and cleared on every
	 * entry once all of them were shown.
	 */
	@JsonProperty
	public boolean wasShown;

	/**
	 * Wraps building the banner image from bannerPath in an Async task; the caller supplies
	 * success and error handlers.
	 */
	public Async<ResizedIcon> getBanner() {
		return new AsyncCallable<>(() -> {
			return new ResizedIcon(bannerPath);
		});
	}

	/**
	 * Returns the first entry in list order with wasShown false, or null when the list is empty or
	 * every entry is shown.
	 */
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
		dao.save(src);
	}

	public static Advertising nextAdvertising() {
		try {
			List<Advertising> list = dao.all();
			if (list.isEmpty()) {
				return null;
			}

			// Example: flags [true, false, true] select the second entry; flags [true, true] are
			// both reset to false and saved, then the first entry is taken. Any exception makes
			// the method return null.
			Advertising sel = nextNotWatched(list);
			if (sel == null) {
				// reset watched
				resetWatched(list);
				sel = list.get(0);
			}

			if (sel == null) {
				return null;
			}

			sel.wasShown = true;
			dao.save(sel);
			return sel;
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Matches on bannerName and returns the flag of the first match; returns false when no entry
	 * has that name.
	 */
	public static boolean wasShown(String bannerName, List<Advertising> list) {
		for (Advertising t2bAdvertising : list) {
			if (t2bAdvertising.bannerName.equals(bannerName)) {
				return t2bAdvertising.wasShown;
			}
		}

		return false;
	}
}
