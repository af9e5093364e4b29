/*
 * Lets the user turn on PDF cropping for the shared T2bTemplate and pick the PdfTemplate used for
 * it. The constructor builds the UI and then fills the combo box once from
 * ZaldeTraUtils.getTemplates. Each entry is the string "nombre : uuid", and model.printerPdf
 * stores that same string, so reloadColleague can reselect it by equality. The checkbox enables or
 * disables the combo and its label through updateComponent. The mediator shows this panel only
 * while the model's filePrintMode is PDF.
 */
package text2barcode.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import juno.util.Convert;

import zaldetra.model.PdfTemplate;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.ZaldeTraUtils;

public class ZaldeTraPanel extends JPanel implements DialogMediator.Colleague {

  final DialogMediator mediator;
  private JComboBox<String> cbPdfTemplates;
  private JCheckBox chckEnablePdfCropping;
  private JPanel jPanel1;
  private JLabel lblDesc;
  private JLabel lblPrintToZaldeTra;
  private JLabel lblTitle;
  private JPanel topPanel;

  public ZaldeTraPanel(DialogMediator mediator) {
    this.mediator = mediator;
    initComponents();
    // Runs after initComponents, because the combo box is created there; the list is read only
    // once per panel instance, so templates added later do not appear until a new panel is built.
    loadPdfTemplates();
  }

  private void initComponents() {
    topPanel = new JPanel();
    lblTitle = new JLabel();
    lblDesc = new JLabel();
    jPanel1 = new JPanel();
    cbPdfTemplates = new JComboBox<>();
    lblPrintToZaldeTra = new JLabel();
    chckEnablePdfCropping = new JCheckBox();
    setLayout(new BorderLayout());
    topPanel.setBackground(new Color(35, 47, 52));

    lblTitle.setFont(new Font("Segoe UI", Font.BOLD, 18));
    lblTitle.setForeground(new Color(204, 204, 204));
    ResourceBundle bundle =
        ResourceBundle.getBundle("text2barcode/lang/string");
    lblTitle.setText(bundle.getString("ZaldeTraPanel.lblTitle.text"));
    lblTitle.setToolTipText(bundle.getString("ZaldeTraPanel.lblTitle.toolTipText"));

    lblDesc.setFont(new Font("Segoe UI", Font.PLAIN, 16));
    lblDesc.setForeground(new Color(204, 204, 204));
    lblDesc.setText(bundle.getString("ZaldeTraPanel.lblDesc.text"));

    GroupLayout topPanelLayout = new GroupLayout(topPanel);
    topPanel.setLayout(topPanelLayout);
    topPanelLayout.setHorizontalGroup(
        topPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                topPanelLayout
                    .createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addComponent(lblDesc)
                    .addContainerGap(631, Short.MAX_VALUE))
            .addGroup(
                topPanelLayout
                    .createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE)
                    .addGap(14, 14, 14)));
    topPanelLayout.setVerticalGroup(
        topPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                topPanelLayout
                    .createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(lblTitle)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblDesc)
                    .addGap(14, 14, 14)));
    add(topPanel, BorderLayout.PAGE_START);

    jPanel1.setBackground(new Color(255, 255, 255));

    // Up to 25 entries show in the open drop-down before it needs a scroll bar.
    cbPdfTemplates.setMaximumRowCount(25);

    lblPrintToZaldeTra.setFont(new Font("Segoe UI", Font.BOLD, 15));
    lblPrintToZaldeTra.setText(bundle.getString("ZaldeTraPanel.lblPrintToZaldeTra.text"));

    chckEnablePdfCropping.setText(
        bundle.getString("ZaldeTraPanel.chckEnablePdfCropping.text")); // NOI18N
    // An ItemListener fires on every state change, including setSelected called from
    // reloadColleague, so the enabled state follows both user clicks and reloads.
    chckEnablePdfCropping.addItemListener(
        new java.awt.event.ItemListener() {
          @Override
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            chckEnablePdfCroppingItemStateChanged(evt);
          }
        });

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    // There is a 50px left margin. The combo box (minimum width 0) stretches and keeps a 50px
    // right margin, while the checkbox and caption share a column followed by a growing gap of 0
    // to 528px.
    jPanel1Layout.setHorizontalGroup(
        jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                jPanel1Layout
                    .createSequentialGroup()
                    .addGap(50, 50, 50)
                    .addGroup(
                        jPanel1Layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(
                                GroupLayout.Alignment.TRAILING,
                                jPanel1Layout
                                    .createSequentialGroup()
                                    .addComponent(
                                        cbPdfTemplates, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGap(50, 50, 50))
                            .addGroup(
                                jPanel1Layout
                                    .createSequentialGroup()
                                    .addGroup(
                                        jPanel1Layout
                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addComponent(chckEnablePdfCropping)
                                            .addComponent(lblPrintToZaldeTra))
                                    .addGap(0, 528, Short.MAX_VALUE)))));
    // From the top: 50px, the checkbox, an unrelated gap, the caption, a related gap, then the
    // combo box fixed at its preferred height; the trailing gap (preferred 365) takes the
    // remaining height.
    jPanel1Layout.setVerticalGroup(
        jPanel1Layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                jPanel1Layout
                    .createSequentialGroup()
                    .addGap(50, 50, 50)
                    .addComponent(chckEnablePdfCropping)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(lblPrintToZaldeTra)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(
                        cbPdfTemplates,
                        GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(365, Short.MAX_VALUE)));
    add(jPanel1, BorderLayout.CENTER);
  }

  private void chckEnablePdfCroppingItemStateChanged(ItemEvent evt) {
    updateComponent();
  }

  private void updateComponent() {
    // Disabling only greys the controls out; the combo keeps its selection, and commitColleague
    // still stores it when cropping is off.
    lblPrintToZaldeTra.setEnabled(chckEnablePdfCropping.isSelected());
    cbPdfTemplates.setEnabled(chckEnablePdfCropping.isSelected());
  }

  private void loadPdfTemplates() {
    // The combo is cleared before filling, so a repeated call replaces the entries instead of
    // appending duplicates.
    cbPdfTemplates.removeAllItems();
    List<PdfTemplate> list = ZaldeTraUtils.getTemplates();
    for (PdfTemplate it : list) {
      // The uuid keeps entries unique when names repeat; for example, two templates named "A" with
      // uuids u1 and u2 become "A : u1" and "A : u2".
      cbPdfTemplates.addItem(it.nombre + " : " + it.uuid);
    }
  }

  @Override
  public JComponent reloadColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // A non-editable JComboBox ignores a value that is not in its list, so a null or stale
    // printerPdf leaves the current selection in place, which after loading is the first entry.
    cbPdfTemplates.setSelectedItem(model.printerPdf);
    // setSelected fires the item listener only when the state actually changes, so updateComponent
    // is called explicitly below to cover an unchanged checkbox.
    chckEnablePdfCropping.setSelected(model.shouldCropPdf);
    updateComponent();
    return this;
  }

  @Override
  public void commitColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // Stores the displayed "nombre : uuid" text of the selected entry, the same form that
    // reloadColleague matches against.
    model.printerPdf = Convert.toString(cbPdfTemplates.getSelectedItem());
    model.shouldCropPdf = chckEnablePdfCropping.isSelected();
  }

  @Override
  public boolean isValidateColleague() {
    // Always passes, even with cropping checked and an empty template list.
    return true;
  }

  @Override
  public boolean isColleagueVisible() {
    // Reads the current model on every call, so the answer follows whatever filePrintMode holds
    // when the mediator asks.
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    return model.filePrintMode == T2bTemplate.FilePrintMode.PDF;
  }
}
