/*
 * A settings tab for the local web print service. updateComponent loads the form from the shared
 * AppData, and save writes the form back and persists it. Both the Save button and the start
 * switch go through save before they touch the WebPrintService instance. Turning the switch on
 * saves and then starts the service, while turning it off stops the service. Either way the form
 * is then reloaded, so the other controls are enabled only while the service is alive. Saving
 * while the service runs on a different port stops it and starts it again. Reset refills the form
 * with defaults but does not store them.
 */
package text2barcode.app.waps;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import juno.util.Convert;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.UI;
import text2barcode.app.TabPanel;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.service.WebPrintService;
import text2barcode.storage.AppData;
import text2barcode.utils.Sys;

public class WebApiPanel extends JPanel implements TabPanel {

  /**
   * The settings object this tab works on: updateComponent reads its fields into the form, and
   * save writes them back before persisting.
   */
  private final AppData appData = AppData.get();

  /**
   * Creates new form WebApiPanel
   */
  public WebApiPanel() {
    initComponents();
    // This has to run after initComponents because the fields are created there. The filter field
    // gets a HintTextFieldUI built from the sample filter text passed to it.
    txtFilter.setUI(new HintTextFieldUI("4barcode, zebra, tsc, bixolon"));

    // UI.setupSwitch gives all four checkboxes the switch look.
    UI.setupSwitch(chckStart);
    UI.setupSwitch(chckAutoRun);
    UI.setupSwitch(chckHardwareAcceleration);
    UI.setupSwitch(chckEnabledTemplates);
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jLabel1 = new JLabel();
    txtPort = new JTextField();
    chckAutoRun = new JCheckBox();
    btnOpenTheBrowser = new JButton();
    chckEnabledTemplates = new JCheckBox();
    chckHardwareAcceleration = new JCheckBox();
    jLabel3 = new JLabel();
    txtFilter = new JTextField();
    btnReset = new JButton();
    btnSave = new JButton();
    lblConsultDocs = new JLabel();
    chckStart = new JCheckBox();
    jLabel2 = new JLabel();
    cbCodePage = new JComboBox<String>();

    setBackground(new Color(255, 255, 255));

    jLabel1.setFont(new Font("Helvetica Neue", 1, 18)); // NOI18N
    ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
    jLabel1.setText(bundle.getString("WebApiPanel.jLabel1.text")); // NOI18N

    txtPort.setText(bundle.getString("WebApiPanel.txtPort.text")); // NOI18N

    // These start out selected, which matches the defaults Reset applies. updateComponent later
    // overwrites them from AppData.
    chckAutoRun.setSelected(true);
    chckAutoRun.setText(bundle.getString("WebApiPanel.chckAutoRun.text")); // NOI18N
    chckAutoRun.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        chckAutoRunItemStateChanged(evt);
      }
    });

    btnOpenTheBrowser.setFont(new Font("Helvetica Neue", 0, 18)); // NOI18N
    btnOpenTheBrowser.setForeground(new Color(25, 118, 210));
    btnOpenTheBrowser.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/browser_24.png"))); // NOI18N
    btnOpenTheBrowser.setText(bundle.getString("WebApiPanel.btnOpenTheBrowser.text")); // NOI18N
    btnOpenTheBrowser.setIconTextGap(10);
    btnOpenTheBrowser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnOpenTheBrowserActionPerformed(evt);
      }
    });

    chckEnabledTemplates.setSelected(true);
    chckEnabledTemplates.setText(bundle.getString("WebApiPanel.chckEnabledTemplates.text")); // NOI18N

    chckHardwareAcceleration.setSelected(true);
    chckHardwareAcceleration.setText(bundle.getString("WebApiPanel.chckHardwareAcceleration.text")); // NOI18N

    jLabel3.setText(bundle.getString("WebApiPanel.jLabel3.text")); // NOI18N

    btnReset.setText(bundle.getString("WebApiPanel.btnReset.text")); // NOI18N
    btnReset.setBorder(null);
    btnReset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnResetActionPerformed(evt);
      }
    });

    btnSave.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png"))); // NOI18N
    btnSave.setText(bundle.getString("WebApiPanel.btnSave.text")); // NOI18N
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnSaveActionPerformed(evt);
      }
    });

    lblConsultDocs.setForeground(Color.blue);
    lblConsultDocs.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/about_16.png"))); // NOI18N
    lblConsultDocs.setText(bundle.getString("WebApiPanel.lblConsultDocs.text")); // NOI18N
    lblConsultDocs.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        lblConsultDocsMousePressed(evt);
      }
    });

    // This uses an action listener, so the setSelected calls made by updateComponent and Reset
    // neither start nor stop the service.
    chckStart.setText(bundle.getString("WebApiPanel.chckStart.text")); // NOI18N
    chckStart.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        chckStartActionPerformed(evt);
      }
    });

    jLabel2.setText(bundle.getString("WebApiPanel.jLabel2.text")); // NOI18N

    // The box is editable, so any charset name can be typed in addition to the four listed. save
    // stores whatever the box holds, as text.
    cbCodePage.setEditable(true);
    cbCodePage.setModel(new DefaultComboBoxModel<String>(new String[] { "UTF-8", "windows-1252", "ISO-8859-1", "Cp1252" }));

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // The main column has 40-pixel margins on both sides. The browser button is centred by two
    // equal stretchable container gaps. The Reset button and the docs link spread apart with a gap
    // of at least 275 pixels.
    layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(btnOpenTheBrowser)
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      .addGroup(layout.createSequentialGroup()
        .addGap(40, 40, 40)
        .addGroup(layout.createParallelGroup(Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, Short.MAX_VALUE))
          .addGroup(layout.createSequentialGroup()
            .addComponent(jLabel2)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                .addComponent(btnReset)
                .addPreferredGap(ComponentPlacement.RELATED, 275, Short.MAX_VALUE)
                .addComponent(lblConsultDocs))
              .addComponent(txtFilter)
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                  .addComponent(jLabel1)
                  .addComponent(jLabel3)
                  .addComponent(chckAutoRun)
                  .addComponent(chckHardwareAcceleration)
                  .addComponent(chckEnabledTemplates)
                  .addGroup(layout.createSequentialGroup()
                    .addComponent(chckStart)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addComponent(btnSave))
                .addGap(0, 0, Short.MAX_VALUE)))
            .addGap(40, 40, 40))))
    );
    layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(30, 30, 30)
        .addComponent(jLabel1)
        .addGap(51, 51, 51)
        .addGroup(layout.createParallelGroup(Alignment.CENTER)
          .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(chckStart))
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(chckAutoRun)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(chckHardwareAcceleration)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(chckEnabledTemplates)
        .addGap(18, 18, 18)
        .addComponent(jLabel2)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(jLabel3)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(txtFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(18, 18, 18)
        .addComponent(btnSave)
        .addGap(50, 50, 50)
        .addComponent(btnOpenTheBrowser, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
          .addComponent(btnReset)
          .addComponent(lblConsultDocs))
        .addGap(30, 30, 30))
    );
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Copies every form field into appData and persists it with guardarOrFail, returning true on
   * success. Any exception is shown in a message dialog and the method returns false. Fields
   * assigned before the failure stay changed in memory. The port text goes through Convert.toInt
   * with 9100 as the second argument, which is the same value Reset puts in the field.
   */
  public boolean save() {
    try {
      appData.webAutoRun = chckAutoRun.isSelected();
      appData.webPrintPort = Convert.toInt(txtPort.getText(), 9100);
      appData.webEnabledTemplates = chckEnabledTemplates.isSelected();
      appData.webIsHardwareAcceleration = chckHardwareAcceleration.isSelected();
      appData.webFilterPrinter = txtFilter.getText();
      appData.webCodePage = cbCodePage.getSelectedItem().toString();

      // Persisting happens only after every field is set, so a write failure lands in the catch
      // below.
      appData.guardarOrFail();

      return true;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(getRootPane(), e.getMessage());
      return false;
    }
  }

  private void btnSaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
    // Save
    if ( save() ) {
      // Compares the port just entered with the port the running server reports. Example: the
      // server is active on 9100 and the field is set to 9200. Since 9100 is neither -1 nor 9200,
      // the service is stopped and then started. If the field still holds 9100, or the active port
      // is -1, nothing restarts.
      int newPort = Convert.toInt(txtPort.getText());
      WebPrintService httpServer = WebPrintService.getInstance();
      int activeHttpPort = httpServer.webPrintServer.getActiveHttpPort();
      if ( activeHttpPort != -1 && activeHttpPort != newPort ) {
        // restart service
        httpServer.stop();
        httpServer.start();
      }
    }
  }//GEN-LAST:event_btnSaveActionPerformed

  private void btnResetActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnResetActionPerformed
    // Only the form changes here. Nothing is stored until Save or the start switch calls save.
    txtPort.setText("9100");
    chckAutoRun.setSelected(true);
    chckEnabledTemplates.setSelected(true);
    chckHardwareAcceleration.setSelected(true);
    txtFilter.setText("");
    // The start switch mirrors the live service state instead of a fixed default. setSelected
    // fires no action event, so this line neither starts nor stops the service.
    chckStart.setSelected(WebPrintService.getInstance().isAlive());
    // The code page returns to the executor's default rather than to the first entry in the list.
    cbCodePage.setSelectedItem(LabelPrintExecutor.DEFAULT_CODE_PAGE);
  }//GEN-LAST:event_btnResetActionPerformed

  private void chckAutoRunItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_chckAutoRunItemStateChanged
  }//GEN-LAST:event_chckAutoRunItemStateChanged

  private void btnOpenTheBrowserActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOpenTheBrowserActionPerformed
    // Opens the test page in the browser with the raw text of the port field as the port value, so
    // an unsaved edit is used exactly as typed.
    Sys.openUrl("http://vendor.example/text2barcode/test?port=" + txtPort.getText());
  }//GEN-LAST:event_btnOpenTheBrowserActionPerformed

  private void lblConsultDocsMousePressed(MouseEvent evt) {//GEN-FIRST:event_lblConsultDocsMousePressed
    // Opens the web print API help page in the system browser on mouse press.
    Sys.openUrl("https://help.vendor.example/2023/08/24/text2-barcode-web-print-api/");
  }//GEN-LAST:event_lblConsultDocsMousePressed

  private void chckStartActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chckStartActionPerformed
    // Turning the switch on saves first and starts the service only if save succeeds. Turning it
    // off stops the service without saving. Each branch that acts ends with updateComponent, which
    // sets the switch back to httpServer.isAlive() and enables the other controls to match.
    if ( chckStart.isSelected() ) {
      if ( save() ) {
        WebPrintService httpServer = WebPrintService.getInstance();
        httpServer.start();
        updateComponent();
      }
    } else {
      WebPrintService httpServer = WebPrintService.getInstance();
      httpServer.stop();
      updateComponent();
    }
  }//GEN-LAST:event_chckStartActionPerformed

  @Override
  public void updateComponent() {
    // Loads every setting from appData, which discards any unsaved edits in the form.
    chckAutoRun.setSelected(appData.webAutoRun);
    txtPort.setText(String.valueOf(appData.webPrintPort));
    chckEnabledTemplates.setSelected(appData.webEnabledTemplates);
    chckHardwareAcceleration.setSelected(appData.webIsHardwareAcceleration);
    cbCodePage.setSelectedItem(appData.webCodePage);
    txtFilter.setText(appData.webFilterPrinter);

    WebPrintService httpServer = WebPrintService.getInstance();
    // The switch follows whether the service is actually alive, not what was last clicked.
    chckStart.setSelected(httpServer.isAlive());

    // These controls are usable only while the service runs. For example, after a stop the port
    // and filter fields are greyed out until the switch is turned on again. The switch itself, the
    // code page box and Save stay enabled throughout.
    txtPort.setEnabled(chckStart.isSelected());
    chckAutoRun.setEnabled(chckStart.isSelected());
    chckHardwareAcceleration.setEnabled(chckStart.isSelected());
    // This checkbox is shown only on macOS or Linux. Elsewhere it is hidden, but save still stores
    // its value.
    chckHardwareAcceleration.setVisible(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX);
    chckEnabledTemplates.setEnabled(chckStart.isSelected());
    jLabel3.setEnabled(chckStart.isSelected());
    txtFilter.setEnabled(chckStart.isSelected());
    btnOpenTheBrowser.setEnabled(chckStart.isSelected());
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnOpenTheBrowser;
  private JButton btnReset;
  private JButton btnSave;
  private JComboBox<String> cbCodePage;
  private JCheckBox chckAutoRun;
  private JCheckBox chckEnabledTemplates;
  private JCheckBox chckHardwareAcceleration;
  private JCheckBox chckStart;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel lblConsultDocs;
  private JTextField txtFilter;
  private JTextField txtPort;
  // End of variables declaration//GEN-END:variables
}
