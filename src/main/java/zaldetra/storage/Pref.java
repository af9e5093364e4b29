/*
 * Provides key-value preferences, each set backed by one JSON file and cached per File, so every
 * lookup of the same path returns the same object. The file is read once when the instance is
 * created. Getters read the in-memory JSONObject with defaults, and put changes only memory.
 * Nothing reaches disk until commit, or apply, which commits on a background task.
 */
package zaldetra.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import juno.concurrent.AsyncCallable;
import juno.io.Files;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.utils.FileManager;

public class Pref {

    /**
     * Shared by all files; entries are never removed, so an instance lives for the rest of the
     * run.
     */
    private static final Map<File, Pref> INTANCES = new HashMap<File, Pref>();

    public final File file;
    public final JSONObject vars;

    protected Pref(File file) {
        this.file = file;
        this.vars = readVars(file);
    }

    public static Pref get(File file) {
        Pref pref = INTANCES.get(file);
        if (pref == null) {
            pref = new Pref(file);
            INTANCES.put(file, pref);
        }
        return pref;
    }

    public static Pref root() {
        return get(FileManager.file(FileManager.appDataDir, "pref", "app.json"));
    }

    public static Pref user() {
        return get(FileManager.file(FileManager.userDataDir, "pref", "user.json"));
    }

    /**
     * Named sets live in the user pref folder, so get("user") resolves to the same path as user().
     */
    public static Pref get(String name) {
        return get(FileManager.file(FileManager.userDataDir, "pref", name + ".json"));
    }

    /**
     * Uses the simple name, so classes with the same simple name in different packages share one
     * file.
     */
    public static Pref get(Class classOf) {
        return get(classOf.getSimpleName());
    }

    public String getString(String name, String defVal) {
        return vars.optString(name, defVal);
    }

    public String getString(String name) {
        return vars.optString(name);
    }

    public long getLong(String name, long defVal) {
        return vars.optLong(name, defVal);
    }

    public int getInt(String name, int defVal) {
        return vars.optInt(name, defVal);
    }

    public double getDouble(String name, double defVal) {
        return vars.optDouble(name, defVal);
    }

    public boolean getBool(String name, boolean defVal) {
        return vars.optBoolean(name, defVal);
    }

    public boolean getBool(String name) {
        return vars.optBoolean(name);
    }

    /**
     * A missing key, or a value that is not an object, returns defVal.
     */
    public JSONObject getJSONObject(String name, JSONObject defVal) {
        JSONObject val = vars.optJSONObject(name);
        if (val == null) {
            return defVal;
        }
        return val;
    }

    public JSONObject getJSONObject(String name) {
        return getJSONObject(name, null);
    }

    /**
     * A missing key, or a value that is not an array, returns defVal.
     */
    public JSONArray getJSONArray(String name, JSONArray defVal) {
        JSONArray val = vars.optJSONArray(name);
        if (val == null) {
            return defVal;
        }
        return val;
    }

    public JSONArray getJSONArray(String name) {
        return getJSONArray(name, null);
    }

    /**
     * Writes are synchronized with commit, so a save never serializes an object mid-update; the
     * getters are not synchronized.
     */
    public synchronized void put(String name, Object val) {
        vars.put(name, val);
    }

    public synchronized void put(String name, JSONObject val) {
        vars.put(name, val);
    }

    public synchronized void put(String name, JSONArray val) {
        vars.put(name, val);
    }

    /**
     * A missing file gives an empty object. Malformed content is printed and also gives an empty
     * object, which the next commit writes over the old file.
     */
    public JSONObject readVars(File file) {
        try {

            if (file.exists()) {
                return new JSONObject(Files.readString(file));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Reads the file again and returns the result without replacing vars.
     */
    public JSONObject readVars() {
        return readVars(file);
    }

    /**
     * Writes with one-space indentation and may target a file other than this instance's own.
     * Returns false instead of throwing on failure.
     */
    public synchronized boolean commit(File file) {
        try {
            String json = vars.toString(1);
            Files.write(file, json);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean commit() {
        return commit(file);
    }

    /**
     * The result is ignored, so a failed save shows up only as the stack trace printed inside
     * commit.
     */
    public void apply() {
        new AsyncCallable<Boolean>(() -> commit()).execute(result -> {
        }, error -> {
            error.printStackTrace();
        });
    }

}
