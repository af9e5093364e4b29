/*
 * CSV label format stored through a JSON DAO under the type name label_csv, holding a name and ZPL
 * code. Both finders wrap a DAO lookup, log any exception and return null, so callers see a failed
 * lookup the same way as a missing format.
 */
package text2barcode.app.csv;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Objects;

import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;

import text2barcode.db.JsonDB;
import text2barcode.utils.Log;

/**
 * Formato de etiqueta para CSV: nombre y codigo ZPL con campos %columna%.
 * Su uid es el {@code uuid} del modelo.
 */
@JsonTypeName("label_csv")
public class T2bLabelCsv extends JsonModel {

    /**
     * One DAO for the class, obtained when the class loads.
     */
    public static final JsonDao<T2bLabelCsv> dao = JsonDB.getDao(T2bLabelCsv.class);

    @JsonProperty
    public String name;

    @JsonProperty
    public String code;

    public static T2bLabelCsv findByUid(String uid) {
        try {
            return dao.find(uid);
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    public static T2bLabelCsv findByName(String name) {
        try {
            // Objects.equals also matches a null name against a stored null name.
            return dao.find(f -> Objects.equals(f.name, name));
        } catch (Exception e) {
            Log.e(e);
            return null;
        }
    }

    @Override
    public String toString() {
        // The name is what list cells display.
        return name;
    }
}
