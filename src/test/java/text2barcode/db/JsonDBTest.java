/*
 * Saves two services, renames one and saves it again, then reads all services back through a dao
 * from JsonDB. It checks that the data file lies under the test home and holds the new name, the
 * nested replacement, and the removal after a delete.
 */
package text2barcode.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.template.T2bReplacement;
import text2barcode.app.template.T2bTemplate;
import text2barcode.utils.FileManager;

class JsonDBTest {

    static {
        // Forces TestHome first, so FileManager takes its paths from the temporary home.
        TestHome.DIR.getPath();
    }

    /** uuid -> name, read by a new dao from the file. */
    private static Map<String, String> onDisk() throws Exception {
        // Collectors.toMap throws IllegalStateException on a repeated uuid, so a record stored
        // twice would fail here.
        return JsonDB.getDao(T2bTemplate.class).all().stream().collect(Collectors.toMap(t -> t.uuid, t -> t.name));
    }

    @Test
    void servicesSavedChangedListedAndDeletedAreReadBackFromDisk() throws Exception {
        T2bTemplate a = new T2bTemplate();
        a.name = "A";
        a.replacements.add(new T2bReplacement("x", "y"));
        T2bTemplate b = new T2bTemplate();
        b.name = "B";
        T2bTemplate.dao.save(Arrays.asList(a, b));
        a.name = "A2";
        // Saving an already saved object again must update its record, or the duplicate uuid
        // breaks onDisk.
        T2bTemplate.dao.save(a);

        // Shows the user.home redirect was in place before FileManager fixed its data directory.
        assertTrue(FileManager.userDataDir.startsWith(TestHome.DIR.getPath()));
        assertTrue(new File(FileManager.userDataDir, "data/template.json").isFile());
        assertEquals("A2", onDisk().get(a.uuid));
        assertEquals("B", onDisk().get(b.uuid));
        assertEquals("y", JsonDB.getDao(T2bTemplate.class).find(a.uuid).replacements.get(0).replacement);

        // delete reports true when the service existed.
        assertTrue(T2bTemplate.dao.delete(b));
        assertFalse(onDisk().containsKey(b.uuid));
        assertEquals("A2", onDisk().get(a.uuid));
    }
}
