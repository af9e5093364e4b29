package text2barcode.db;

import juno.io.Paths;

import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;

import text2barcode.utils.FileManager;

/**
 * Daos en las carpetas de Text2 Barcode; createDao y getFileName estan en zaldetra.db.JsonDB.
 */
public final class JsonDB {

    private JsonDB() {
    }

    /** Dao en {userDataDir}/data/&lt;@JsonTypeName&gt;.json. */
    public static <T extends JsonModel> JsonDao<T> getDao(Class<T> cls) {
        return zaldetra.db.JsonDB.createDao(cls,
                Paths.join(FileManager.userDataDir, "data", zaldetra.db.JsonDB.getFileName(cls)));
    }
}
