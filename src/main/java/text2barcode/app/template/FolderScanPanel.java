/*
 * Swing panel that edits the folder-scan settings of the T2bTemplate held by a DialogMediator.
 * Those settings are the folder to watch, the file extensions, an optional file-name filter,
 * whether and how to unzip, and what to do with each file afterwards. As a mediator colleague,
 * reloadColleague copies the model into the widgets, isValidateColleague checks the widgets and
 * reports the first problem through the mediator, and commitColleague writes the widgets back into
 * the model without checking anything itself. isColleagueVisible ties the panel to the fileScan
 * service type. Item and mouse listeners keep dependent widgets editable or enabled to match the
 * checkbox that controls them.
 */
package text2barcode.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import text2barcode.app.commons.DialogMediator;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.app.commons.PopupMenuExtension;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;

public class FolderScanPanel extends JPanel implements DialogMediator.Colleague {

  /**
   * Supplies the model that reload, commit and the visibility check cast to T2bTemplate, and
   * receives the field errors raised during validation.
   */
  final DialogMediator mediator;
  /**
   * Attached to txtLookFileExt; setExtension hands it the same text it writes into that field so
   * the two stay in step.
   */
  final PopupMenuExtension popupMenuExt;

  private ButtonGroup btnGroupPost;
  private JButton btnSettingsToDecompress;
  private JPanel centerPanel;
  private JCheckBox chckLookFileName;
  private JCheckBoxMenuItem chckMenuExtractInTheSameFolder;
  private JCheckBoxMenuItem chckMenuRemoveResiduesTheZip;
  private JCheckBox chckUnzip;
  private JLabel jLabel10;
  private JLabel jLabel15;
  private JLabel jLabel5;
  private JLabel jLabel9;
  private JLabel lblDesc;
  private JLabel lblTitle;
  private JRadioButton rbtnPostChangeExt;
  private JRadioButton rbtnPostDelet;
  private JPopupMenu settingsToDecompressPopupMenu;
  private JPanel topPanel;
  /**
   * Public, unlike every other widget here, so outside code can reach it directly; only
   * setExtension also refreshes popupMenuExt, so writing the text straight into the field leaves
   * the chips stale.
   */
  public JTextField txtLookFileExt;
  private JTextField txtLookFileName;
  private JTextField txtPath;
  private JTextField txtPostChangeExt;
  // End of variables declaration//GEN-END:variables

  public FolderScanPanel(DialogMediator mediator) {
    this.mediator = mediator;
    initComponents();
    // Must come after initComponents, because txtLookFileExt is still null until initComponents
    // constructs it; the two hint UIs below depend on the same order.
    this.popupMenuExt = new PopupMenuExtension(txtLookFileExt);
    txtPath.setUI(new HintTextFieldUI("/Users/MyUser/Downloads/2x1/"));
    txtLookFileName.setUI(new HintTextFieldUI("label -Delivery OR -\"Click and Collect\""));
  }

  /**
   * Builds every widget, takes each label text from the resource bundle, wires the listeners and
   * lays out a dark header with title and description at the top and a white form in the center.
   * The starting states set here only last until reloadColleague overwrites them from the model.
   * Those states are unzip on, both unzip menu options on, delete as the post action, and the name
   * filter read-only.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    btnGroupPost = new ButtonGroup();
    settingsToDecompressPopupMenu = new JPopupMenu();
    chckMenuRemoveResiduesTheZip = new JCheckBoxMenuItem();
    chckMenuExtractInTheSameFolder = new JCheckBoxMenuItem();
    centerPanel = new JPanel();
    jLabel5 = new JLabel();
    chckLookFileName = new JCheckBox();
    txtPath = new JTextField();
    txtLookFileName = new JTextField();
    jLabel9 = new JLabel();
    txtLookFileExt = new JTextField();
    jLabel10 = new JLabel();
    chckUnzip = new JCheckBox();
    jLabel15 = new JLabel();
    rbtnPostDelet = new JRadioButton();
    rbtnPostChangeExt = new JRadioButton();
    txtPostChangeExt = new JTextField();
    btnSettingsToDecompress = new JButton();
    topPanel = new JPanel();
    lblTitle = new JLabel();
    lblDesc = new JLabel();

    // These two options live in a popup that btnSettingsToDecompress opens, not on the panel
    // itself; both start checked.
    chckMenuRemoveResiduesTheZip.setSelected(true);
    // Every visible text below is looked up in this bundle, so a missing key makes getString throw
    // MissingResourceException and the panel cannot be built.
    ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
    chckMenuRemoveResiduesTheZip.setText(bundle.getString("FolderScanPanel.chckMenuRemoveResiduesTheZip.text")); // NOI18N
    settingsToDecompressPopupMenu.add(chckMenuRemoveResiduesTheZip);

    chckMenuExtractInTheSameFolder.setSelected(true);
    chckMenuExtractInTheSameFolder.setText(bundle.getString("FolderScanPanel.chckMenuExtractInTheSameFolder.text")); // NOI18N
    settingsToDecompressPopupMenu.add(chckMenuExtractInTheSameFolder);

    setOpaque(false);
    setLayout(new BorderLayout());

    centerPanel.setBackground(new Color(255, 255, 255));

    jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel5.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/carpeta_24.png"))); // NOI18N
    jLabel5.setText(bundle.getString("FolderScanPanel.jLabel5.text")); // NOI18N

    chckLookFileName.setText(bundle.getString("FolderScanPanel.chckLookFileName.text")); // NOI18N
    chckLookFileName.setHorizontalAlignment(SwingConstants.RIGHT);
    chckLookFileName.setHorizontalTextPosition(SwingConstants.RIGHT);
    // Turns editing of txtLookFileName on and off as this box is checked and unchecked.
    chckLookFileName.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        chckLookFileNameItemStateChanged(evt);
      }
    });

    // The path can only be set through the folder chooser opened on mouse press, never by typing;
    // the hand cursor marks the field as clickable.
    txtPath.setEditable(false);
    txtPath.setCursor(new Cursor(Cursor.HAND_CURSOR));
    txtPath.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        txtPathMousePressed(evt);
      }
    });

    // Starts read-only to match chckLookFileName, which starts unchecked; the item listener on
    // that box changes it later.
    txtLookFileName.setEditable(false);

    jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel9.setText(bundle.getString("FolderScanPanel.jLabel9.text")); // NOI18N

    jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel10.setText(bundle.getString("FolderScanPanel.jLabel10.text")); // NOI18N

    // Starts checked so that btnSettingsToDecompress, enabled by default, agrees with it; the item
    // listener keeps the button's enabled state equal to this box from then on.
    chckUnzip.setSelected(true);
    chckUnzip.setText(bundle.getString("FolderScanPanel.chckUnzip.text")); // NOI18N
    chckUnzip.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        chckUnzipItemStateChanged(evt);
      }
    });

    jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel15.setText(bundle.getString("FolderScanPanel.jLabel15.text")); // NOI18N

    // Grouping lets at most one post action be selected; delete is the starting choice, and
    // getPostFileAction maps the selected button to a code.
    btnGroupPost.add(rbtnPostDelet);
    rbtnPostDelet.setSelected(true);
    rbtnPostDelet.setText(bundle.getString("FolderScanPanel.rbtnPostDelet.text")); // NOI18N

    btnGroupPost.add(rbtnPostChangeExt);
    rbtnPostChangeExt.setText(bundle.getString("FolderScanPanel.rbtnPostChangeExt.text")); // NOI18N

    txtPostChangeExt.setText(bundle.getString("FolderScanPanel.txtPostChangeExt.text")); // NOI18N

    btnSettingsToDecompress.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/arrow_down_16.png"))); // NOI18N
    btnSettingsToDecompress.setText(bundle.getString("FolderScanPanel.btnSettingsToDecompress.text")); // NOI18N
    btnSettingsToDecompress.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnSettingsToDecompressActionPerformed(evt);
      }
    });

    // Horizontal layout: labels and the name checkbox form a left column, fields and controls a
    // right column, with 25-pixel outer margins; txtPath prefers 524 pixels and may grow, which
    // widens the whole right column.
    GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
    centerPanel.setLayout(centerPanelLayout);
    centerPanelLayout.setHorizontalGroup(
      centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(centerPanelLayout.createSequentialGroup()
        .addGap(25, 25, 25)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
          .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(chckLookFileName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .addComponent(jLabel15))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(centerPanelLayout.createSequentialGroup()
            .addComponent(rbtnPostDelet)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(rbtnPostChangeExt)
            .addGap(14, 14, 14)
            .addComponent(txtPostChangeExt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(0, 0, Short.MAX_VALUE))
          .addGroup(GroupLayout.Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
            .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addGroup(centerPanelLayout.createSequentialGroup()
                .addComponent(chckUnzip)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSettingsToDecompress)
                .addGap(0, 0, Short.MAX_VALUE))
              .addComponent(txtLookFileExt, GroupLayout.Alignment.LEADING)
              .addComponent(txtLookFileName, GroupLayout.Alignment.LEADING)
              .addComponent(txtPath, GroupLayout.DEFAULT_SIZE, 524, Short.MAX_VALUE))
            .addGap(25, 25, 25))))
    );
    // Vertical layout stacks the rows top to bottom under a 52-pixel top gap; the bottom container
    // gap of 311 that may stretch keeps the rows pinned to the top when the panel grows.
    centerPanelLayout.setVerticalGroup(
      centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(centerPanelLayout.createSequentialGroup()
        .addGap(52, 52, 52)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel5)
          .addComponent(txtPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(1, 1, 1)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(chckLookFileName)
          .addComponent(txtLookFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jLabel9)
          .addComponent(txtLookFileExt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(24, 24, 24)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
          .addComponent(chckUnzip)
          .addComponent(jLabel10)
          .addComponent(btnSettingsToDecompress))
        .addGap(25, 25, 25)
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
          .addComponent(rbtnPostDelet)
          .addComponent(rbtnPostChangeExt)
          .addComponent(txtPostChangeExt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(jLabel15))
        .addContainerGap(311, Short.MAX_VALUE))
    );

    add(centerPanel, BorderLayout.CENTER);

    // Header strip with light gray title and description text on a dark background.
    topPanel.setBackground(new Color(35, 47, 52));

    lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18)); // NOI18N
    lblTitle.setForeground(new Color(204, 204, 204));
    lblTitle.setText(bundle.getString("FolderScanPanel.lblTitle.text")); // NOI18N

    lblDesc.setFont(new Font("Segoe UI", Font.PLAIN, 16)); // NOI18N
    lblDesc.setForeground(new Color(204, 204, 204));
    lblDesc.setText(bundle.getString("FolderScanPanel.lblDesc.text")); // NOI18N

    GroupLayout topPanelLayout = new GroupLayout(topPanel);
    topPanel.setLayout(topPanelLayout);
    topPanelLayout.setHorizontalGroup(
      topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(topPanelLayout.createSequentialGroup()
        .addGap(30, 30, 30)
        .addComponent(lblDesc)
        .addContainerGap(472, Short.MAX_VALUE))
      .addGroup(topPanelLayout.createSequentialGroup()
        .addGap(14, 14, 14)
        .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGap(14, 14, 14))
    );
    topPanelLayout.setVerticalGroup(
      topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(topPanelLayout.createSequentialGroup()
        .addGap(14, 14, 14)
        .addComponent(lblTitle)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(lblDesc)
        .addGap(14, 14, 14))
    );

    add(topPanel, BorderLayout.PAGE_START);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Opens a folder chooser that starts from the current path text; a null result, as from a
   * cancelled dialog, leaves the path unchanged.
   */
  private void txtPathMousePressed(MouseEvent evt) {//GEN-FIRST:event_txtPathMousePressed
    File file = FileManager.chooserDirectory(this, txtPath.getText());
    if (file != null) {
      txtPath.setText(file.toString());
    }
  }//GEN-LAST:event_txtPathMousePressed

  private void chckLookFileNameItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_chckLookFileNameItemStateChanged
    // An ItemEvent reports either SELECTED or DESELECTED, so the two branches cover every change.
    if (evt.getStateChange() == ItemEvent.SELECTED) {
      txtLookFileName.setEditable(true);
    } else if (evt.getStateChange() == ItemEvent.DESELECTED) {
      txtLookFileName.setEditable(false);
    }
  }//GEN-LAST:event_chckLookFileNameItemStateChanged

  private void chckUnzipItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_chckUnzipItemStateChanged
    // Reads the box's current state rather than the event's, with the same result: unchecking
    // disables the settings button so the popup cannot be opened.
    btnSettingsToDecompress.setEnabled(chckUnzip.isSelected());
  }//GEN-LAST:event_chckUnzipItemStateChanged

  private void btnSettingsToDecompressActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnSettingsToDecompressActionPerformed
    // Anchors the popup at x 0 and y equal to the button height, so it drops down directly under
    // the button.
    settingsToDecompressPopupMenu.show(btnSettingsToDecompress, 0, btnSettingsToDecompress.getHeight());
  }//GEN-LAST:event_btnSettingsToDecompressActionPerformed

  @Override
  public JComponent reloadColleague() {
    // The mediator's model must be a T2bTemplate, or this cast throws ClassCastException.
    T2bTemplate model = (T2bTemplate) mediator.getModel();
    txtPath.setText(model.path);
    // The extension text comes from filePrintMode.joinExtensions() rather than model.lookFileExt,
    // and goes through setExtension so the chips refresh along with the field.
    setExtension(model.filePrintMode.joinExtensions());
    // setSelected fires the item listener only when the state actually changes; that listener then
    // makes txtLookFileName editable or read-only to match.
    chckLookFileName.setSelected(model.isLookFileName);
    txtLookFileName.setText(model.lookFileName);
    // A change here likewise fires chckUnzipItemStateChanged, which enables or disables the
    // settings button.
    chckUnzip.setSelected(model.isUnzip);
    chckMenuRemoveResiduesTheZip.setSelected(model.removeResiduesTheZip);
    chckMenuExtractInTheSameFolder.setSelected(model.isUnzipToSameFolder);
    txtPostChangeExt.setText(model.postChangeExt);
    // A code that is neither DELETE nor CHANGE_EXT leaves the current radio selection as it was.
    setPostFileAction(model.postFileAction);
    return this;
  }

  @Override
  public void commitColleague() {
    // Copies every widget into the model as it stands: lookFileName is stored even when its
    // checkbox is off, and postChangeExt even when delete is the chosen action.
    T2bTemplate model = (T2bTemplate) mediator.getModel();
    model.path = txtPath.getText();
    model.lookFileExt = txtLookFileExt.getText();
    model.isLookFileName = chckLookFileName.isSelected();
    model.lookFileName = txtLookFileName.getText();
    model.isUnzip = chckUnzip.isSelected();
    model.removeResiduesTheZip = chckMenuRemoveResiduesTheZip.isSelected();
    model.isUnzipToSameFolder = chckMenuExtractInTheSameFolder.isSelected();
    model.postChangeExt = txtPostChangeExt.getText();
    model.postFileAction = getPostFileAction();
  }

  public void setExtension(String extension) {
    txtLookFileExt.setText(extension);
    popupMenuExt.setChips(extension);
  }

  /**
   * Returns -1 only when neither radio button is selected.
   */
  public int getPostFileAction() {
    if (rbtnPostDelet.isSelected()) {
      return T2bTemplate.PostFileAction.DELETE;
    } else if (rbtnPostChangeExt.isSelected()) {
      return T2bTemplate.PostFileAction.CHANGE_EXT;
    }
    return -1;
  }

  public void setPostFileAction(int opt) {
    // Other values are ignored, so the previous selection stays in place.
    if (opt == T2bTemplate.PostFileAction.DELETE) {
      rbtnPostDelet.setSelected(true);
    } else if (opt == T2bTemplate.PostFileAction.CHANGE_EXT) {
      rbtnPostChangeExt.setSelected(true);
    }
  }

  @Override
  public boolean isValidateColleague() {
    // Checks run in a fixed order and stop at the first failure, so each call reports at most one
    // problem.
    if (txtPath.getText().isEmpty()) {
      mediator.setError(txtPath, Lang.get("validation.required"));
      return false;
    }
    if (txtLookFileExt.getText().isEmpty()) {
      mediator.setError(txtLookFileExt, Lang.get("validation.required"));
      return false;
    }
    // The name filter is required only while its checkbox is checked.
    if (chckLookFileName.isSelected() && txtLookFileName.getText().isEmpty()) {
      mediator.setError(txtLookFileName, Lang.get("validation.required"));
      return false;
    }
    if (rbtnPostChangeExt.isSelected()) {
      if (txtPostChangeExt.getText().isEmpty()) {
        mediator.setError(txtPostChangeExt, Lang.get("validation.required"));
        return false;
      } else if (txtLookFileExt.getText().contains(txtPostChangeExt.getText())) {
        mediator.setError(txtLookFileExt, Lang.get("validation.extension.duplicateNotAllowed"));
        mediator.setError(txtPostChangeExt, Lang.get("validation.extension.duplicateNotAllowed"));
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isColleagueVisible() {
    T2bTemplate model = (T2bTemplate) mediator.getModel();
    // The panel shows only when the model's service type is fileScan.
    return model.serviceType == T2bTemplate.ServiceType.fileScan;
  }

}
