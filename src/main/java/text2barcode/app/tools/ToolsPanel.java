/*
 * A tool tab with a heading and one large button that opens the printer tools dialog. The button
 * handler builds a new PrinterToolsDialog owned by the main frame on each press and shows it over
 * that same frame. updateComponent does nothing because the panel holds no state that would need
 * refreshing.
 */
package text2barcode.app.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import text2barcode.app.MainFrame;
import text2barcode.app.TabPanel;
import text2barcode.app.printer.PrinterToolsDialog;

public class ToolsPanel extends JPanel implements TabPanel{

  /**
   * Creates new form ToolsPanel
   */
  public ToolsPanel() {
    initComponents();
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jLabel1 = new JLabel();
    btnCmdTool = new JButton();

    setBackground(new Color(255, 255, 255));

    jLabel1.setFont(new Font("Helvetica Neue", 1, 18)); // NOI18N
    ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
    jLabel1.setText(bundle.getString("ToolsPanel.jLabel1.text")); // NOI18N

    btnCmdTool.setFont(new Font("Helvetica Neue", 0, 18)); // NOI18N
    btnCmdTool.setForeground(new Color(25, 118, 210));
    btnCmdTool.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/terminal_24.png"))); // NOI18N
    btnCmdTool.setText(bundle.getString("ToolsPanel.btnCmdTool.text")); // NOI18N
    btnCmdTool.setIconTextGap(10);
    btnCmdTool.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnCmdToolActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The button sits 72 pixels in from both edges and stretches with the panel width. The heading
    // keeps a 20-pixel left margin and a trailing gap of at least 490 pixels.
    layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(20, 20, 20)
        .addComponent(jLabel1)
        .addContainerGap(490, Short.MAX_VALUE))
      .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(72, 72, 72)
        .addComponent(btnCmdTool, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGap(72, 72, 72))
    );
    // From top to bottom: a 30-pixel gap, the heading, another 30-pixel gap, the button at a fixed
    // 50 pixels high, then a stretchable gap of at least 278 pixels.
    layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(30, 30, 30)
        .addComponent(jLabel1)
        .addGap(30, 30, 30)
        .addComponent(btnCmdTool, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
        .addContainerGap(278, Short.MAX_VALUE))
    );
  }// </editor-fold>//GEN-END:initComponents

  private void btnCmdToolActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCmdToolActionPerformed
    // A new dialog is created on every press, so nothing carries over from an earlier opening.
    MainFrame frame = MainFrame.getInstance();
    PrinterToolsDialog dialog = new PrinterToolsDialog(frame);
    dialog.showDialog(frame);
  }//GEN-LAST:event_btnCmdToolActionPerformed

  /**
   * Required by TabPanel. There is nothing to reload when the tab is refreshed.
   */
  @Override
  public void updateComponent() {
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnCmdTool;
  private JLabel jLabel1;
  // End of variables declaration//GEN-END:variables
}
