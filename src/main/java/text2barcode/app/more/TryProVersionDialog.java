/*
 * Offers a trial of the PRO features. Try requests a trial on the calling thread under a wait
 * cursor; on success it sets the result and closes. Buy opens a purchase web page, and Close
 * disposes. Try is the default button, so Enter starts the trial. showDialog resets the result
 * and, when modal, blocks until the dialog closes, returning true only after a trial request that
 * did not throw.
 */
package text2barcode.app.more;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import text2barcode.storage.AppDemo;
import text2barcode.utils.Lang;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;

/**
 * Start-up offer for FREE users: start the PRO trial (asked to the portal) or buy PRO.
 */
public class TryProVersionDialog extends JDialog {

    /**
     * Reset by each showDialog; set only by a trial request that did not throw.
     */
    private boolean resultOk;

    public TryProVersionDialog(Frame parent, boolean modal) {
        super(parent, modal);
        setTitle(Lang.get("TryProVersionDialog.title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 24, wrap", "[400!]", "[]16"));
        // The title text is filled in with the trial length constant.
        JLabel lblTitle = new JLabel(Lang.get("TryProVersionDialog.lblTitle.text", AppDemo.DIAS_PRUEBA));
        lblTitle.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png")));
        lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18));
        add(lblTitle);
        add(new JLabel(Lang.get("TryProVersionDialog.lblDesc.text")));
        JButton btnTry = new JButton(Lang.get("TryProVersionDialog.btnTry.text"));
        JButton btnBuy = new JButton(Lang.get("TryProVersionDialog.btnBuy.text"));
        JButton btnClose = new JButton(Lang.get("close"));
        add(btnTry, "split 3, right, gaptop 10");
        add(btnBuy);
        add(btnClose);
        btnTry.addActionListener(e -> startTrial());
        btnBuy.addActionListener(e -> Sys.openUrl("https://portal.vendor.example"));
        btnClose.addActionListener(e -> dispose());
        // Enter anywhere in the dialog presses Try.
        getRootPane().setDefaultButton(btnTry);
        pack();
    }

    private void startTrial() {
        // The request runs synchronously; finally restores the cursor whether it returned or
        // threw.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            AppDemo.get().requestTrial();
            // Set before dispose, because dispose ends the modal wait in showDialog, which then
            // returns this flag.
            resultOk = true;
            dispose();
        } catch (Exception e) {
            // On failure the dialog stays open with the error shown, so the user can retry or
            // close.
            SwingUtil.showError(this, e);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }
}
