/*
 * Checks the tray menu's start/stop entry: clicking it starts FileWatcherService and relabels the
 * entry as stop, and clicking it again stops the service. The service is a singleton, so the final
 * click always runs to leave it stopped.
 */
package text2barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.jupiter.api.Test;

import text2barcode.service.FileWatcherService;
import text2barcode.utils.Lang;

/** The tray menu. Needs a display (CI runs under xvfb-run). */
class DockTest {

    static final File HOME = TestHome.DIR;

    @Test
    void trayMenuStartsAndStopsTheFolderWatcher() {
        FileWatcherService service = FileWatcherService.getInstance();
        // The test relies on the folder watcher toggle being the item at index 4 of the popup
        // menu.
        MenuItem toggle = Dock.get().createPopupMenu().getItem(4);
        assertEquals(Lang.get("TemplateListPanel.btnStart.text"), toggle.getLabel());
        // Calling the first action listener directly stands in for a click, without any real mouse
        // input.
        toggle.getActionListeners()[0].actionPerformed(new ActionEvent(toggle, ActionEvent.ACTION_PERFORMED, ""));
        try {
            assertTrue(service.isRunning());
            // A newly built menu is used because the label is chosen when the menu is created, and
            // after starting it must offer stop.
            assertEquals(Lang.get("TemplateListPanel.btnStop.text"), Dock.get().createPopupMenu().getItem(4).getLabel());
        } finally {
            // Clicking again inside finally stops the shared service even if an assertion fails,
            // so later tests do not find it running.
            toggle.getActionListeners()[0].actionPerformed(new ActionEvent(toggle, ActionEvent.ACTION_PERFORMED, ""));
        }
        assertFalse(service.isRunning());
    }
}
