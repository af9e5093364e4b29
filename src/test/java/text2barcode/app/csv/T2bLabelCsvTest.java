/*
 * Saves a label format through its dao and looks it up by uuid and by name, expecting null for a
 * name that was never saved.
 */
package text2barcode.app.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;

class T2bLabelCsvTest {

    static {
        // Forces TestHome to initialize first so the dao writes under the temporary home.
        TestHome.DIR.getPath();
    }

    @Test
    void labelFormatFoundByUidAndByName() throws Exception {
        T2bLabelCsv format = new T2bLabelCsv();
        format.name = "T1 shipping";
        format.code = "^XA^FD%name%^FS^XZ";
        T2bLabelCsv.dao.save(format);

        assertEquals(format.code, T2bLabelCsv.findByUid(format.uuid).code);
        assertEquals(format.uuid, T2bLabelCsv.findByName("T1 shipping").uuid);
        assertNull(T2bLabelCsv.findByName("No such format"));
    }
}
