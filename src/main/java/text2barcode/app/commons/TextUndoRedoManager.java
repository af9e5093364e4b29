/*
 * Connects an UndoManager to a text component's document and binds undo and redo in the
 * component's own input and action maps. The modifier is the platform menu-shortcut key, Command
 * on macOS and Ctrl elsewhere. Z undoes, and both Y and Shift+Z redo.
 */
package text2barcode.app.commons;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Undo (Ctrl/Cmd+Z) and redo (Ctrl/Cmd+Y, Shift+Ctrl/Cmd+Z) for a text component.
 */
public final class TextUndoRedoManager {

    private TextUndoRedoManager() {
    }

    public static void setupUndo(JTextComponent text) {
        // A new manager per call, listening to the document the component holds now; a document
        // set later is not tracked.
        final UndoManager undo = new UndoManager();
        text.getDocument().addUndoableEditListener(undo);
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "undo");
        text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "redo");
        text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | InputEvent.SHIFT_DOWN_MASK), "redo");
        text.getActionMap().put("undo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The canUndo and canRedo guards turn a key press with empty history into a no-op
                // instead of an undo or redo exception.
                if (undo.canUndo()) undo.undo();
            }
        });
        text.getActionMap().put("redo", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (undo.canRedo()) undo.redo();
            }
        });
    }
}
