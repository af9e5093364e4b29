/*
 * Log entries travel on a named event channel. create stamps an entry with the current time and
 * sends it, and addListener subscribes to the same channel. type must be LOG, SUCCESS or ERROR,
 * because getColor uses it as an index into COLORS. appendToPane writes one coloured line at the
 * end of a text pane and scrolls to it.
 */
package text2barcode.app.log;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;
import juno.util.Dates;

import text2barcode.utils.Log;

/**
 * Entrada del registro de actividad; los oyentes la reciben en el hilo de Swing.
 */
public class T2bLog {

    public static final int LOG = 0, SUCCESS = 1, ERROR = 2;

    private static final String EVENT = "T2bLog";
    /**
     * Indexed by type: dark grey for LOG, green for SUCCESS, red for ERROR.
     */
    private static final Color[] COLORS = {Color.DARK_GRAY, new Color(0, 140, 70), new Color(200, 30, 30)};

    /**
     * Milliseconds since the epoch, taken when the entry is built, before it is sent.
     */
    public final long time = System.currentTimeMillis();
    public final int type;
    public final String message;

    private T2bLog(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public static void create(int type, String message) {
        EventManager.get(EVENT).send(EVENT, new T2bLog(type, message));
    }

    public static void addListener(OnMessage<T2bLog> listener) {
        EventManager.get(EVENT).on(EVENT, listener);
    }

    public Color getColor() {
        return COLORS[type];
    }

    @Override
    public String toString() {
        // Rendered as "[" date-time "] " message.
        return "[" + Dates.dateTimeFormat(time) + "] " + message;
    }

    /** Agrega una linea de color al final del panel y lo desplaza hasta ella. */
    public static void appendToPane(JTextPane pane, String text, Color color) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setForeground(attrs, color);
        Document doc = pane.getDocument();
        try {
            doc.insertString(doc.getLength(), text + "\n", attrs);
        } catch (BadLocationException e) {
            Log.e(e);
        }
        // Moving the caret to the end scrolls the pane to the new line; this runs even when the
        // insert failed.
        pane.setCaretPosition(doc.getLength());
    }
}
