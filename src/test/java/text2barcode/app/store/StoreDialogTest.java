/*
 * Serves a store list for the country code MX from TestServer, whose default location reply gives
 * MX. It opens StoreDialog, polls its private list model until a store appears, then checks the
 * store's page link and the image URL built from the reply's url and image fields.
 */
package text2barcode.app.store;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.TestServer;

/** Needs a display (CI runs under xvfb-run). */
class StoreDialogTest {

    /**
     * Initializing this field runs TestHome's static block first.
     */
    static final File HOME = TestHome.DIR;

    @Test
    void listsTheStoresOfTheUsersCountry() throws Exception {
        HttpServer server = TestServer.start(Map.of("GET /stores/get/MX", "{\"url\":\"{base}/img/\",\"message\":[{\"image\":\"s.png\","
                + "\"link\":\"https://shop.example\",\"phone\":\"+52 1\",\"whatsapp\":\"521\",\"email\":\"s@shop.example\"}]}"));
        StoreDialog dialog = new StoreDialog(null, false);
        // listModel is private, so the test reads it through reflection and keeps a reference to
        // watch from this thread.
        Field f = StoreDialog.class.getDeclaredField("listModel");
        f.setAccessible(true);
        DefaultListModel<?> stores = (DefaultListModel<?>) f.get(dialog);
        SwingUtilities.invokeAndWait(() -> dialog.showDialog(null));
        // Waits up to 100 × 100 ms = 10 s for the store list to load.
        for (int i = 0; i < 100 && stores.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Teardown comes before the assertions, so a failing assertion still leaves the dialog
        // disposed and the server stopped.
        SwingUtilities.invokeAndWait(dialog::dispose);
        server.stop(0);
        assertEquals(1, stores.size());
        assertEquals("https://shop.example", ((Store) stores.get(0)).pageUrl);
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/img/s.png", ((Store) stores.get(0)).imageUrl);
    }
}
