/*
 * Renders each T2bTemplate in a JList as a card showing its name, a LAN address line, a scan
 * folder line and a printer line. Only the lines that apply to the template are visible. Swing
 * reuses one instance for every cell: getListCellRendererComponent sets the background, reloads
 * the labels from the template and returns the same panel, so each call must overwrite anything
 * set for an earlier cell. The constructor replaces the border built in initComponents with a
 * white margin around a rounded outline.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import juno.util.Convert;
import juno.util.Strings;

import text2barcode.UI;
import text2barcode.app.commons.RoundedBorder;
import text2barcode.utils.SwingUtil;

public class TemplateListItem extends JPanel implements ListCellRenderer {

    public final static Border BORDER_ENTERED = BorderFactory.createLineBorder(Color.decode("#90CAF9"), 1, true);

    /**
     * Background used for the selected cell.
     */
    public final static Color COLOR_ENTERED = Color.decode("#E3F2FD");

    T2bTemplate mModel;

    public TemplateListItem() {
        initComponents();

        // Overrides the line border from initComponents: a white 6/8/2/8 margin around a rounded
        // 14 px border.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(6, 8, 2, 8, Color.white),
                new RoundedBorder(14)));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        lblName = new JLabel();
        lblLan = new JLabel();
        lblPath = new JLabel();
        lblPrinter = new JLabel();

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(6, 8, 2, 8, Color.white), new LineBorder(Color.lightGray, 1, true)));
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Stacks the four labels top to bottom.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        lblName.setFont(new Font("Helvetica Neue", 1, 14)); // NOI18N
        // Placeholder text that setModel replaces.
        lblName.setText("title");
        lblName.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(lblName);

        // The icon must exist on the classpath; a missing resource gives null, and the ImageIcon
        // constructor then throws.
        lblLan.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_port_dark.png"))); // NOI18N
        lblLan.setText("9100");
        lblLan.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        add(lblLan);

        lblPath.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_folder_dark.png"))); // NOI18N
        lblPath.setText("center");
        lblPath.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        add(lblPath);

        lblPrinter.setBackground(new Color(251, 251, 251));
        lblPrinter.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        lblPrinter.setText("footer");
        lblPrinter.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        add(lblPrinter);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The background depends only on isSelected, and cellHasFocus is not used.
        if (isSelected) {
            setBackground(TemplateListItem.COLOR_ENTERED);
        } else {
            setBackground(UI.ITEM_DEFAULT_COLOR_2);
        }
        // Throws ClassCastException if the list holds anything other than T2bTemplate.
        setModel((T2bTemplate) value);
        return this;
    }

    public void setBackgroundIfDif(Color background) {
        final Color thisBackground = this.getBackground();
        // Compares references, so an equal but distinct Color still triggers setBackground.
        if (thisBackground != background) {
            setBackground(background);
        }
    }

    public void setBorderIfDif(Border border) {
        final Border thisborder = this.getBorder();
        // Compares references, so the border is set again unless the same Border instance is
        // passed.
        if (thisborder != border) {
            setBorder(border);
        }
    }

    public void setModel(T2bTemplate model) {
        this.mModel = model;
        if (mModel != null) {
            lblName.setText(mModel.name);

            // Only LAN templates show the address, for example "localhost:9100".
            lblLan.setVisible(mModel.serviceType == T2bTemplate.ServiceType.lanShare);
            lblLan.setText("localhost:" + Integer.toString(mModel.listenPort));

            lblPath.setVisible(mModel.serviceType == T2bTemplate.ServiceType.fileScan);
            // The folder is shown with a trailing separator ("C:\scan" gives "C:\scan\" on
            // Windows), and the line is hidden for a blank path even in fileScan mode.
            StringBuilder sb = new StringBuilder();
            if (!Strings.isBlank(mModel.path)) {
                sb.append(mModel.path).append(File.separatorChar);
                lblPath.setVisible(mModel.serviceType == T2bTemplate.ServiceType.fileScan);
            } else {
                lblPath.setVisible(false);
            }
            // The text is set through SwingUtil.setTextHtml rather than setText.
            SwingUtil.setTextHtml(lblPath, sb.toString());

            // printername() may return null for the selected printer type; it is converted with an
            // empty default, and the printer line is hidden when the result is blank.
            String printername = Convert.toString(mModel.printername(), "");
            lblPrinter.setText(printername);
            lblPrinter.setVisible(!Strings.isBlank(printername));
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblLan;
    private JLabel lblName;
    private JLabel lblPath;
    private JLabel lblPrinter;
    // End of variables declaration//GEN-END:variables
}
