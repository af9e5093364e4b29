/*
 * Singleton subclass of the zaldetra `JsonMapper` that exposes its `parse` as `deserialize`,
 * reading a value of a generic type from an existing Jackson parser.
 */
package text2barcode.db;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

/**
 * Mapper de zaldetra (solo miembros {@code @JsonProperty}) con {@code deserialize}.
 */
public class JsonMapper extends zaldetra.db.JsonMapper {

    private static final JsonMapper INSTANCE = new JsonMapper();

    public static JsonMapper getInstance() {
        return INSTANCE;
    }

    public <V> V deserialize(JsonParser jsonp, TypeReference<V> valueTypeRef) throws IOException {
        // Delegates directly to the inherited `parse`; parsing errors propagate as `IOException`.
        return parse(jsonp, valueTypeRef);
    }
}
