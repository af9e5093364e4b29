/*
 * Caches one `Pref` per preference file under `userDataDir/pref`, keyed by the resolved `File`, so
 * lookups of the same name share one object. The class overload and `user()` both resolve through
 * `get(String)`.
 */
package text2barcode.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import text2barcode.utils.FileManager;

/**
 * Pref de zaldetra en las rutas de Text2 Barcode: {userDataDir}/pref/&lt;name&gt;.json.
 */
public class Pref extends zaldetra.storage.Pref {

    /**
     * Guarded by the synchronized `get(String)`, which is the only method that touches it.
     */
    private static final Map<File, Pref> INSTANCES = new HashMap<>();

    protected Pref(File file) {
        super(file);
    }

    public static Pref user() {
        return get("user");
    }

    public static synchronized Pref get(String name) {
        return INSTANCES.computeIfAbsent(FileManager.file(FileManager.userDataDir, "pref", name + ".json"), Pref::new);
    }

    public static Pref get(Class classOf) {
        return get(classOf.getSimpleName());
    }

    public float getFloat(String name, float defVal) {
        // Reads the stored number as a double, then narrows it to float.
        return (float) vars.optDouble(name, defVal);
    }
}
