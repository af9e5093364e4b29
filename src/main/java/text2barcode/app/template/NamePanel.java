/*
 * Lets the user edit the name of the shared T2bTemplate in one step of a dialog driven by
 * DialogMediator. The mediator supplies the model. reloadColleague copies model.name into the text
 * field and moves focus there. isValidateColleague rejects an empty field, and commitColleague
 * writes the field back into the model. Commit does not validate by itself, so the mediator must
 * run the validation first to keep an empty name out of the model. A help link above the field
 * opens a fixed help page.
 */
package text2barcode.app.template;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Lang;
import text2barcode.utils.Sys;

public class NamePanel extends JPanel implements DialogMediator.Colleague {

  /**
   * Package-private and final; every colleague method casts mediator.getModel() to T2bTemplate, so
   * the mediator must hold a T2bTemplate or those casts throw ClassCastException.
   */
  final DialogMediator mediator;
  private JPanel centerPanel;
  private JLabel jLabel1;
  private JLabel lblDesc;
  private JLabel lblName;
  private JLabel lblTitle;
  private JPanel topPanel;
  private JTextField txtName;

  public NamePanel(DialogMediator mediator) {
    this.mediator = mediator;
    initComponents();
  }

  /**
   * Builds a BorderLayout panel with a dark header in PAGE_START and a white form in CENTER; it
   * must run in the constructor before any colleague method, because those methods dereference
   * txtName.
   */
  private void initComponents() {

    centerPanel = new JPanel();
    lblName = new JLabel();
    txtName = new JTextField();
    jLabel1 = new JLabel();
    topPanel = new JPanel();
    lblTitle = new JLabel();
    lblDesc = new JLabel();

    setLayout(new java.awt.BorderLayout());

    centerPanel.setBackground(new java.awt.Color(255, 255, 255));
    centerPanel.setForeground(new java.awt.Color(255, 255, 255));

    // getString throws MissingResourceException if a key is absent from the
    // text2barcode/lang/string bundle, so every key used below must exist there.
    ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string");
    lblName.setText(bundle.getString("NamePanel.lblName.text")); // NOI18N

    jLabel1.setForeground(java.awt.Color.blue);
    // getResource returns null when the image is not on the classpath, and the ImageIcon
    // constructor then fails, so the icon file must ship with the application.
    jLabel1.setIcon(
        new javax.swing.ImageIcon(
            getClass().getResource("/text2barcode/img/help_blue_16.png")));
    jLabel1.setText(bundle.getString("NamePanel.jLabel1.text")); // NOI18N
    jLabel1.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    // The link reacts on mousePressed rather than on a full click, so the help page opens as soon
    // as the button goes down.
    jLabel1.addMouseListener(
        new java.awt.event.MouseAdapter() {
          @Override
          public void mousePressed(java.awt.event.MouseEvent evt) {
            jLabel1MousePressed(evt);
          }
        });
    GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
    centerPanel.setLayout(centerPanelLayout);
    // The help link sits at the right edge because a growing container gap comes before it; the
    // name row has a 50px margin, the label, an 18px gap and a text field preferring 552px that
    // absorbs any extra width, then a 50px right margin.
    centerPanelLayout.setHorizontalGroup(
        centerPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                centerPanelLayout
                    .createSequentialGroup()
                    .addGroup(
                        centerPanelLayout
                            .createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(
                                centerPanelLayout
                                    .createSequentialGroup()
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel1))
                            .addGroup(
                                centerPanelLayout
                                    .createSequentialGroup()
                                    .addGap(50, 50, 50)
                                    .addComponent(lblName)
                                    .addGap(18, 18, 18)
                                    .addComponent(txtName, GroupLayout.DEFAULT_SIZE, 552, Short.MAX_VALUE)))
                    .addGap(50, 50, 50)));
    // From the top: 23px, the help link, a related gap, then the label and field aligned on their
    // text baseline with the field fixed at its preferred height; the trailing gap (preferred 278)
    // takes extra height so the row stays near the top.
    centerPanelLayout.setVerticalGroup(
        centerPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                centerPanelLayout
                    .createSequentialGroup()
                    .addGap(23, 23, 23)
                    .addComponent(jLabel1)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(
                        centerPanelLayout
                            .createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(lblName)
                            .addComponent(
                                txtName,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(278, Short.MAX_VALUE)));
    add(centerPanel, java.awt.BorderLayout.CENTER);

    topPanel.setBackground(new java.awt.Color(35, 47, 52));

    // The style argument 1 is Font.BOLD; the description below uses 0, which is Font.PLAIN.
    lblTitle.setFont(new java.awt.Font("Segoe UI", 1, 18)); // NOI18N
    lblTitle.setForeground(new java.awt.Color(204, 204, 204));
    lblTitle.setText(bundle.getString("NamePanel.lblTitle.text")); // NOI18N

    lblDesc.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
    lblDesc.setForeground(new java.awt.Color(204, 204, 204));
    lblDesc.setText(bundle.getString("NamePanel.lblDesc.text")); // NOI18N

    GroupLayout topPanelLayout = new GroupLayout(topPanel);
    topPanel.setLayout(topPanelLayout);
    // The description is indented 30px and followed by a growing gap (preferred 482), while the
    // title has 14px on both sides and stretches across the header.
    topPanelLayout.setHorizontalGroup(
        topPanelLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                topPanelLayout
                    .createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addComponent(lblDesc)
                    .addContainerGap(482, Short.MAX_VALUE))
            .addGroup(
                topPanelLayout
                    .createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(lblTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
    add(topPanel, java.awt.BorderLayout.PAGE_START);
  }

  /**
   * Passes a fixed help address to Sys.openUrl; the mouse event is not used.
   */
  private void jLabel1MousePressed(java.awt.event.MouseEvent evt) {
    Sys.openUrl(
        "https://help.vendor.example/2024/04/11/crear-servicio-para-imprimir-etiquetas-txt-zpl-tspl-y-otros/");
  }

  @Override
  public JComponent reloadColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // JTextField.setText treats null as empty, so a template without a name shows a blank field.
    txtName.setText(model.name);
    // The focus request is queued with invokeLater so it runs after the current event has been
    // handled; the returned panel may not be showing yet at this point, and a focus request on a
    // hidden component has no effect.
    SwingUtilities.invokeLater(() -> txtName.requestFocus());
    return this;
  }

  @Override
  public void commitColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // The text is stored exactly as typed, with no trimming.
    model.name = txtName.getText();
  }

  @Override
  public boolean isValidateColleague() {
    // Only a zero-length string fails; "   " passes and is committed with its spaces. The mediator
    // receives the field and a localized message so it can show the error.
    if (txtName.getText().isEmpty()) {
      mediator.setError(txtName, Lang.get("validation.required"));
      return false;
    }
    return true;
  }

  @Override
  public boolean isColleagueVisible() {
    return true;
  }
}
