/*
 * Builds JSON DAOs for `JsonModel` types, naming each file after the class's `@JsonTypeName` value
 * or else its simple name; e.g. class `PdfCut` without the annotation gives PdfCut.json.
 */
package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonTypeName;

import zaldetra.utils.FileManager;

public final class JsonDB {

    private JsonDB() {
    }

    public static String getFileName(Class<?> cls) {
        JsonTypeName name = cls.getAnnotation(JsonTypeName.class);
        return (name == null ? cls.getSimpleName() : name.value()) + ".json";
    }

    public static <T extends JsonModel> JsonDao<T> createDao(Class<T> cls, String file) {
        return new JsonDao<>(cls, file, JsonMapper.getInstance());
    }

    public static <T extends JsonModel> JsonDao<T> getDao(Class<T> cls) {
        // The default location is `userDataDir/data`, and every DAO shares the singleton
        // `JsonMapper`.
        return createDao(cls, FileManager.path(FileManager.userDataDir, "data", getFileName(cls)));
    }

}
