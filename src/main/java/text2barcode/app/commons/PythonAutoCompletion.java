/*
 * Adds Ctrl+Space completion to an RSyntaxTextArea. showCompletions takes the word before the
 * caret and filters a fixed word list by case-insensitive prefix. It inserts a single match at
 * once, or shows several in a popup list under the caret. In that list, Enter or a double click
 * inserts the selection and Escape hides the popup. prefix is shared state: showCompletions
 * records it, and insert replaces exactly that many characters before the caret. Insertion
 * therefore relies on the caret not having moved since the last request.
 */
package text2barcode.app.commons;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Ctrl+Space completion of Python keywords and the print-hook API in a script editor.
 */
public class PythonAutoCompletion {

    /**
     * Offered in this order. Some entries hold spaces, parentheses or a colon, so one prefix can
     * match several forms: "def" matches def and both hook method headers.
     */
    static final String[] WORDS = {
        "and", "as", "assert", "break", "class", "continue", "def", "del", "elif", "else", "except", "False",
        "finally", "for", "from", "global", "if", "import", "in", "is", "lambda", "None", "nonlocal", "not", "or",
        "pass", "raise", "return", "True", "try", "while", "with", "yield", "print", "len", "str", "int", "range",
        "class PrintHandler:", "def beforePrint(self, event, service):", "def afterPrint(self, event, service):",
        "event.content()", "event.charset()", "event.printers()", "event.parameters()", "event.isCancelled()",
        "event.cancel()", "service.send(content, charset, printers)", "service.pause(message)",
        "service.convert_img_zpl(props)", "type_service", "directory_scanned", "file_detected", "current_file",
        "current_file_index", "total_file_count", "lan_host", "lan_port"
    };

    private final RSyntaxTextArea editor;
    private final JList<String> list = new JList<>();
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * The typed text that insert replaces; empty until the first completion request.
     */
    private String prefix = "";

    public PythonAutoCompletion(RSyntaxTextArea editor) {
        this.editor = editor;
        list.setVisibleRowCount(8);
        popup.add(new JScrollPane(list));
        // Bound in the editor's default input map, so the shortcut only fires while the editor has
        // focus.
        editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "t2b.complete");
        editor.getActionMap().put("t2b.complete", action(this::showCompletions));
        // The list needs its own Enter and Escape bindings, because focus moves into it when the
        // popup opens.
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "t2b.insert");
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "t2b.hide");
        list.getActionMap().put("t2b.insert", action(this::insertSelected));
        list.getActionMap().put("t2b.hide", action(() -> popup.setVisible(false)));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) insertSelected();
            }
        });
    }

    void showCompletions() {
        try {
            int caret = editor.getCaretPosition();
            // Walks back over letters, digits, underscores and dots. For "event.pr" before the
            // caret, the whole "event.pr" becomes the prefix and start lands on the "e".
            int start = caret;
            while (start > 0 && isWordChar(editor.getText(start - 1, 1).charAt(0))) start--;
            prefix = editor.getText(start, caret - start);
            List<String> matches = new ArrayList<>();
            for (String w : WORDS) {
                // Case-insensitive, so "true" matches True. An empty prefix matches every word.
                if (w.toLowerCase().startsWith(prefix.toLowerCase())) matches.add(w);
            }
            // "event.pr" has exactly one match, event.printers(), so it is inserted without a
            // popup. With no matches nothing happens.
            if (matches.size() == 1) {
                insert(matches.get(0));
            } else if (!matches.isEmpty()) {
                list.setListData(matches.toArray(new String[0]));
                list.setSelectedIndex(0);
                // The caret's rectangle in editor coordinates; the popup opens just under its
                // bottom edge.
                Rectangle r = editor.modelToView2D(caret).getBounds();
                popup.show(editor, r.x, r.y + r.height);
                // Focus goes to the list so its Enter and Escape bindings work at once.
                list.requestFocusInWindow();
            }
        } catch (BadLocationException e) {
            // A bad text offset hides any open popup and completes nothing.
            popup.setVisible(false);
        }
    }

    private void insertSelected() {
        if (list.getSelectedValue() != null) insert(list.getSelectedValue());
    }

    private void insert(String word) {
        popup.setVisible(false);
        int caret = editor.getCaretPosition();
        // Replaces the recorded prefix with the full word: with "pri" before the caret, the three
        // characters become "print".
        editor.replaceRange(word, caret - prefix.length(), caret);
        editor.requestFocusInWindow();
    }

    private static boolean isWordChar(char c) {
        // Dots count as word characters, so dotted API calls are completed whole rather than after
        // the last dot.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * Wraps a Runnable as a Swing Action for the action maps.
     */
    private static Action action(Runnable r) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
    }
}
