package text2barcode.app.commons;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatTextFieldUI;

import javax.swing.JComponent;

/**
 * FlatLaf text field UI that shows a grey hint while the field is empty.
 */
public class HintTextFieldUI extends FlatTextFieldUI {

    private final String hint;

    public HintTextFieldUI(String hint) {
        this.hint = hint;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, hint);
    }
}
