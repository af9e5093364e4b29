package text2barcode.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import juno.concurrent.AsyncCallable;
import juno.io.Files;

import org.json.JSONObject;

import text2barcode.utils.FileManager;
import text2barcode.utils.Log;

/**
 * Preferencias en un archivo JSON: {userDataDir}/pref/&lt;name&gt;.json.
 */
public class Pref {

    private static final Map<File, Pref> INSTANCES = new HashMap<>();

    public final File file;
    public final JSONObject vars;

    protected Pref(File file) {
        this.file = file;
        this.vars = readVars(file);
    }

    private static synchronized Pref get(File file) {
        return INSTANCES.computeIfAbsent(file, Pref::new);
    }

    public static Pref user() {
        return get("user");
    }

    private static Pref get(String name) {
        return get(FileManager.file(FileManager.userDataDir, "pref", name + ".json"));
    }

    public static Pref get(Class<?> classOf) {
        return get(classOf.getSimpleName());
    }

    public String getString(String name, String defVal) {
        return vars.optString(name, defVal);
    }

    public String getString(String name) {
        return vars.optString(name);
    }

    public boolean getBool(String name, boolean defVal) {
        return vars.optBoolean(name, defVal);
    }

    public boolean getBool(String name) {
        return vars.optBoolean(name);
    }

    public float getFloat(String name, float defVal) {
        return (float) vars.optDouble(name, defVal);
    }

    public synchronized void put(String name, Object val) {
        vars.put(name, val);
    }

    private static JSONObject readVars(File file) {
        try {
            if (file.exists()) {
                return new JSONObject(Files.readString(file));
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return new JSONObject();
    }

    public synchronized boolean commit() {
        try {
            Files.write(file, vars.toString(1));
            return true;
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }

    public void apply() {
        new AsyncCallable<>(this::commit).execute(result -> {
        }, Log::e);
    }
}
