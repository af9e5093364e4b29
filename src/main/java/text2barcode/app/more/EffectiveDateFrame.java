/*
 * Builds a reminder window that shows the license end date in the default locale's long date
 * format. One button opens a renewal web page and the other closes the window. showFrameIfNesesary
 * decides whether the window appears: it centres and shows it on the parent when the license
 * manager reports expiry within 15 days, and otherwise disposes it. Callers can therefore build
 * the frame and call that method without checking first.
 */
package text2barcode.app.more;

import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Sys;

/**
 * Reminder shown at start-up when the license expires within the next 15 days.
 */
public class EffectiveDateFrame extends JFrame {

    public EffectiveDateFrame() {
        setTitle(Lang.get("EffectiveDateFrame.title"));
        // Closing disposes the frame instead of hiding it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new MigLayout("insets 24, wrap", "[380!]", "[]16"));
        // endDate is read as epoch milliseconds.
        String endDate = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(AppData.get().endDate));
        JLabel lblTitle = new JLabel(Lang.get("EffectiveDateFrame.lblTitle.text", endDate));
        lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 16));
        add(lblTitle);
        add(new JLabel(Lang.get("EffectiveDateFrame.lblDesc.text")));
        JButton btnRenew = new JButton(Lang.get("EffectiveDateFrame.btnRenew.text"));
        JButton btnClose = new JButton(Lang.get("close"));
        add(btnRenew, "split 2, right, gaptop 10");
        add(btnClose);
        btnRenew.addActionListener(e -> Sys.openUrl("https://portal.vendor.example"));
        btnClose.addActionListener(e -> dispose());
        pack();
    }

    public void showFrameIfNesesary(Component parent) {
        if (LicenseManager.get().isWithinNext15Days()) {
            setLocationRelativeTo(parent);
            setVisible(true);
        } else {
            // pack made the frame displayable; dispose releases it when the reminder is not
            // needed.
            dispose();
        }
    }
}
