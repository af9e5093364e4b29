/*
 * Opens the real main window on the event thread and switches it to each of four panel classes in
 * turn. After each switch it searches the whole component tree for a showing instance of that
 * class. The recursive search is the shared helper.
 */
package text2barcode.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.UI;
import text2barcode.app.csv.LabelForCsvPanel;
import text2barcode.app.template.TemplateListPanel;
import text2barcode.app.tools.ToolsPanel;
import text2barcode.app.waps.WebApiPanel;
import text2barcode.db.Pref;

/** Needs a display (CI runs under xvfb-run). */
class MainFrameTest {

    static {
        // Reading TestHome.DIR runs its static initializer, which redirects user.home before any
        // text2barcode class used here loads.
        TestHome.DIR.getPath();
        System.setProperty("vendor.url", "http://127.0.0.1:9");
    }

    @Test
    void mainWindowOpensAndShowsEveryTab() throws Exception {
        // The preference is written and committed before UI.init and MainFrame are touched.
        Pref.user().put("openTryProVersionDialog", false);
        Pref.user().commit();
        // Everything Swing runs on the event thread. A failed assertion inside reaches the test
        // wrapped in the InvocationTargetException thrown by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            UI.init();
            MainFrame frame = MainFrame.getInstance();
            frame.setVisible(true);
            for (Class<?> tab : List.of(LabelForCsvPanel.class, ToolsPanel.class, WebApiPanel.class, TemplateListPanel.class)) {
                frame.showPanel(tab);
                assertTrue(showing(frame, tab), tab.getSimpleName());
            }
            frame.dispose();
        });
    }

    /**
     * Does a depth-first search: it returns true for the first descendant that is an instance of
     * the type and is showing, and false for an empty tree.
     */
    static boolean showing(Container c, Class<?> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && k.isShowing()) return true;
            if (k instanceof Container && showing((Container) k, type)) return true;
        }
        return false;
    }
}
