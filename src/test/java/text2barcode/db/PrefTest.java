package text2barcode.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;

class PrefTest {

    static {
        TestHome.DIR.getPath();
    }

    @Test
    void valuesKeepTheirTypesAcrossAReload() {
        Pref pref = Pref.get(PrefTest.class);
        pref.put("printer.ip", "10.0.0.5");
        pref.put("rbtnIp.isSelected", true);
        pref.put("media.w", 101.6f);
        assertTrue(pref.commit());

        Pref reloaded = new Pref(pref.file);
        assertEquals("10.0.0.5", reloaded.getString("printer.ip"));
        assertTrue(reloaded.getBool("rbtnIp.isSelected"));
        assertEquals(101.6f, reloaded.getFloat("media.w", 0f));
        assertFalse(reloaded.getBool("missing"));
        assertEquals(2.5f, reloaded.getFloat("missing", 2.5f));
        assertEquals("def", reloaded.getString("missing", "def"));
    }
}
