/*
 * Dialog with three actions. Subscribe opens a web page and sets the result, Help opens an
 * activation help page, and Close disposes. showDialog resets the result, centres the dialog on
 * the given component and shows it. When modal, setVisible blocks until the dialog is disposed, so
 * the returned flag tells whether Subscribe was pressed while it was open.
 */
package text2barcode.app.more;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import text2barcode.utils.Lang;
import text2barcode.utils.Sys;

/**
 * Explains that an old 20-character license key does not work with the subscription (25 characters).
 */
public class IncompatibilityDialog extends JDialog {

    /**
     * Reset by each showDialog; only Subscribe sets it.
     */
    private boolean resultOk;

    public IncompatibilityDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("IncompatibilityDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 24, wrap", "[420!]", "[]16"));
        JLabel lblTitle = new JLabel(Lang.get("IncompatibilityDialog.lblTitle.text"));
        lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18));
        add(lblTitle);
        add(new JLabel(Lang.get("IncompatibilityDialog.lblDesc.text")));
        JButton btnSubscribe = new JButton(Lang.get("IncompatibilityDialog.btnSubscribe.text"));
        JButton btnHelp = new JButton(Lang.get("IncompatibilityDialog.btnHelp.text"));
        JButton btnClose = new JButton(Lang.get("close"));
        add(btnSubscribe, "split 3, right, gaptop 10");
        add(btnHelp);
        add(btnClose);
        btnSubscribe.addActionListener(e -> {
            Sys.openUrl("https://portal.vendor.example");
            // The dialog stays open after Subscribe; the flag is read once the user closes it.
            resultOk = true;
        });
        btnHelp.addActionListener(e -> Sys.openUrl("https://help.vendor.example/subscription-activation/"));
        btnClose.addActionListener(e -> dispose());
        pack();
    }

    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        // With modal false, setVisible returns at once and this is normally false.
        return resultOk;
    }
}
