/*
 * Runs the license task against a local server that refuses the license and serves free-version
 * limits, then checks the stored limits. With a template limit of one and one saved template,
 * clicking the create-service menu item must show the about dialog. The second test points
 * vendor.url at a closed port and expects the template limit to stay unchanged. The first test
 * restores the print and template limits afterwards because the configuration is shared with other
 * tests.
 */
package text2barcode.shedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.TestServer;
import text2barcode.app.more.AboutDialog;
import text2barcode.app.template.T2bTemplate;
import text2barcode.app.template.TemplateListPanel;
import text2barcode.config.AppConfigs;
import text2barcode.utils.LicenseManager;

/** The wizard part needs a display (CI runs under xvfb-run). */
class LicenseTaskTest {

    static final File HOME = TestHome.DIR;

    @Test
    void refusedLicenceStaysFreeAndTheServersTemplateLimitStopsTheWizard() throws Exception {
        int prints = AppConfigs.getFreeVersionPrintLimit(), templates = AppConfigs.getFreeVersionTemplateLimit();
        HttpServer server = TestServer.start(Map.of(
                "POST /licenses/verify", "{\"activate\":false,\"message\":\"License not valid.\"}",
                "GET /text2barcode/free.json", "{\"printLimit\":7,\"templatesLimit\":1,\"secsWaitingHideAds\":4}"));
        new LicenseTask().run();
        server.stop(0);
        assertFalse(LicenseManager.get().canTry());
        assertEquals(7, AppConfigs.getFreeVersionPrintLimit());
        assertEquals(1, AppConfigs.getFreeVersionTemplateLimit());
        assertEquals(4, AppConfigs.getWaitTimeToHideAds());

        T2bTemplate one = new T2bTemplate();
        one.name = "one";
        // One saved template reaches the limit of 1 set by the server.
        T2bTemplate.dao.save(one);
        JMenuItem[] create = new JMenuItem[1];
        // The panel is built and read on the Swing thread. The menu item is a private field, so
        // reflection fetches it from the panel.
        SwingUtilities.invokeAndWait(() -> {
            TemplateListPanel panel = new TemplateListPanel();
            panel.updateComponent();
            try {
                Field f = TemplateListPanel.class.getDeclaredField("menuItemCreateService");
                f.setAccessible(true);
                create[0] = (JMenuItem) f.get(panel);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // invokeLater keeps the test thread free to find and close whatever window the click
        // shows.
        SwingUtilities.invokeLater(create[0]::doClick);
        Window shown = null;
        // Polls up to 100 times, 100 ms apart, for the first window that is showing.
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(100);
            shown = Arrays.stream(Window.getWindows()).filter(Window::isShowing).findFirst().orElse(null);
        }
        SwingUtilities.invokeAndWait(shown::dispose);
        T2bTemplate.dao.delete(one);
        AppConfigs.setFreeVersionPrintLimit(prints); // other tests print without the ad dialog
        AppConfigs.setFreeVersionTemplateLimit(templates);
        // Asserted after cleanup, so a failure still leaves the limits restored and the template
        // deleted.
        assertEquals(AboutDialog.class, shown.getClass());
    }

    @Test
    void serverThatDoesNotAnswerLeavesTheLimitsAsTheyWere() throws Exception {
        // Binding and then closing a port yields an address where nothing listens, so requests to
        // vendor.url are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("vendor.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        int templates = AppConfigs.getFreeVersionTemplateLimit();
        new LicenseTask().run();
        assertEquals(templates, AppConfigs.getFreeVersionTemplateLimit());
        assertFalse(LicenseManager.get().canTry());
    }
}
