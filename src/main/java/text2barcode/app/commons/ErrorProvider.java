package text2barcode.app.commons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import zaldetra.components.Toast;

/**
 * Utility class for managing and displaying errors in Swing JComponents.
 * This class allows for the validation of form fields, email addresses,
 * and other text components, providing error feedback via visual cues
 * (like border changes) and status toasts.
 */
public class ErrorProvider {

    // Static border to indicate an error state
    private static final Border BORDER_ERROR = BorderFactory.createLineBorder(Color.RED, 1, true);

    // Regular expression pattern for validating email addresses
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*"
                    + "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
                    + "(\\.[A-Za-z]{2,})$");

    // Map to store components that have been marked with errors
    private final Map<JComponent, BorderPart> components = new HashMap<>();

    /**
     * Returns the number of components currently in error state.
     * 
     * @return the size of the components map
     */
    public int size() {
        return components.size();
    }

    /**
     * Clears the error state from all components.
     * This will reset their borders and tooltips to their original states.
     */
    public void clear() {
        for (Map.Entry<JComponent, BorderPart> entry : components.entrySet()) {
            JComponent component = entry.getKey();
            BorderPart part = entry.getValue();

            component.setBorder(part.border);
            component.setToolTipText(part.oldToolTipText);
        }

        components.clear();
    }

    /**
     * Retrieves the error message associated with a specific component.
     *
     * @param component the JComponent for which to retrieve the error message
     * @return the error message or null if there is no error
     */
    public String getError(JComponent component) {
        BorderPart part = components.get(component);
        if (part == null) {
            return null;
        }
        // the current tooltip holds the error message
        return component.getToolTipText();
    }

    /**
     * Sets an error state for a specified component with the given error message.
     * This method changes the component's border and shows a status toast.
     *
     * @param component the JComponent to mark as erroneous
     * @param error the error message to display
     */
    public void setError(JComponent component, String error) {
        if (component == null) {
            return;
        }

        Border oldBorder = component.getBorder();
        String oldToolTipText = component.getToolTipText();

        // Create a new border that combines the error border with the old one
        Border newBorder = BorderFactory.createCompoundBorder(BORDER_ERROR, oldBorder);

        // Update the component's border and tooltip
        component.setBorder(newBorder);
        component.setToolTipText(error);

        // Store the old border and tooltip if the component has not been marked before
        if (!components.containsKey(component)) {
            components.put(component, new BorderPart(oldBorder, oldToolTipText));
        }

        // Request focus on the component to draw attention
        component.requestFocus();
        log(component);
    }

    /**
     * Checks if a text component contains a valid email address.
     * If invalid, it sets an error state on the component.
     *
     * @param txt the JTextComponent to validate
     * @param error the error message to set if validation fails
     * @return true if the text is not a valid email, false otherwise
     */
    public boolean notIsEmail(JTextComponent txt, String error) {
        txt.setText(txt.getText().trim());
        if (!EMAIL_PATTERN.matcher(txt.getText()).matches()) {
            setError(txt, error);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Displays a status toast with error styling for the provided component.
     *
     * @param c the JComponent for which to show the error toast
     */
    static void log(JComponent c) {
        Toast t = Toast.makeToast(c, c.getToolTipText(), 3000, Toast.Style.ERROR);
        t.show();
    }

    /**
     * Class to hold the border and tooltip information for restoring 
     * components to their original state.
     */
    public static class BorderPart {

        /**
         * Border of the component.
         */
        Border border;

        /**
         * Tooltip text of the component before the error was set.
         */
        String oldToolTipText;

        public BorderPart(Border border, String oldToolTipText) {
            this.border = border;
            this.oldToolTipText = oldToolTipText;
        }

    }
}
