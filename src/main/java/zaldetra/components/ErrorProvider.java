/*
 * Marks invalid Swing controls with a red line border and an error tooltip and shows the message
 * as a toast. It remembers each control's original border and tooltip so clear() can restore every
 * marked control at once; size() counts the controls currently marked.
 */
package zaldetra.components;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class ErrorProvider {

    public static class BorderPart {

        /**
         * Border and tooltip the control had before its first error.
         */
        Border border;
        String oldToolTipText;

        public BorderPart(Border border, String oldToolTipText) {
            this.border = border;
            this.oldToolTipText = oldToolTipText;
        }
    }

    private static final Border BORDER_ERROR = BorderFactory.createLineBorder(Color.RED);

    private static final Pattern EMAIL_PATTERN
            = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    private final Map<JComponent, BorderPart> controls = new HashMap<>();

    public int size() {
        return controls.size();
    }

    public void clear() {
        for (Map.Entry<JComponent, BorderPart> entry : controls.entrySet()) {
            JComponent control = entry.getKey();
            BorderPart part = entry.getValue();
            control.setBorder(part.border);
            control.setToolTipText(part.oldToolTipText);
        }
        controls.clear();
    }

    /**
     * @param control control dentro del contenedor donde se informa el error
     */
    public String getError(JComponent control) {
        // A control counts as in error only while it is in the map, and its tooltip then holds the
        // message.
        BorderPart part = controls.get(control);
        if (part == null) {
            return null;
        }
        return control.getToolTipText();
    }

    /**
     * @param control control dentro del contenedor donde se informa el error
     * @param error mensaje a mostrar
     */
    public void setError(JComponent control, String error) {
        if (control == null) {
            return;
        }
        Border oldBorder = control.getBorder();
        String oldToolTipText = control.getToolTipText();
        control.setBorder(BORDER_ERROR);
        control.setToolTipText(error);
        // The originals are saved only on the first error, so a second setError on the same
        // control still restores the pre-error look, not the red border.
        if (!controls.containsKey(control)) {
            controls.put(control, new BorderPart(oldBorder, oldToolTipText));
        }
        // Focus moves to each control as it is marked, so after several calls it rests on the last
        // one.
        control.requestFocus();
        log(control);
    }

    public boolean notIsEmail(JTextComponent txt, String error) {
        // The text is trimmed in place before matching, so the field shows the trimmed value
        // afterwards.
        txt.setText(txt.getText().trim());
        if (!EMAIL_PATTERN.matcher(txt.getText()).matches()) {
            setError(txt, error);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    static void log(JComponent c) {
        Toast t = Toast.makeToast(c, c.getToolTipText(), 3000, Toast.Style.ERROR);
        t.show();
    }
}
