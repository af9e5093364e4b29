/*
 * Edits the prefix and suffix text of the shared T2bTemplate in two multi-line, scrollable text
 * areas. The mediator supplies the model. reloadColleague copies both strings into the areas, and
 * commitColleague writes them back unchanged. Validation always passes and the panel is always
 * visible, so any text, including none, is accepted. A help link below the areas opens a fixed
 * page about special commands.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;

public class PrefixSuffixPanel extends JPanel implements DialogMediator.Colleague {

  final DialogMediator mediator;
  private JLabel jLabel17;
  private JLabel jLabel2;
  private JLabel jLabel20;
  private JLabel jLabel3;
  private JScrollPane jScrollPane1;
  private JScrollPane jScrollPane2;
  private JLabel lblSeeSpecialCommands;
  private JTextArea txtPrefix;
  private JTextArea txtSuffix;

  public PrefixSuffixPanel(DialogMediator mediator) {
    this.mediator = mediator;
    initComponents();
    // Must come after initComponents, because the two text areas only exist once it has run;
    // calling it earlier would pass nulls.
    SwingUtil.rightClick(txtPrefix, txtSuffix);
  }

  private void initComponents() {

    jLabel20 = new JLabel();
    jLabel17 = new JLabel();
    jLabel2 = new JLabel();
    jScrollPane1 = new JScrollPane();
    txtPrefix = new JTextArea();
    jLabel3 = new JLabel();
    jScrollPane2 = new JScrollPane();
    txtSuffix = new JTextArea();
    lblSeeSpecialCommands = new JLabel();

    // GroupLayout is installed on this panel itself, so the title, instructions, labels, text
    // areas and link are all direct children with no header sub-panel.
    setBackground(new Color(252, 252, 252));
    jLabel20.setFont(new Font("Segoe UI", Font.BOLD, 18));
    // getString throws MissingResourceException for a key missing from the bundle, so every key
    // used in this method must exist.
    ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string");
    jLabel20.setText(bundle.getString("PrefixSuffixPanel.jLabel20.text")); // NOI18N

    jLabel17.setText(bundle.getString("PrefixSuffixPanel.jLabel17.text")); // NOI18N

    jLabel2.setFont(new Font("Helvetica Neue", Font.BOLD, 15));
    jLabel2.setText(bundle.getString("PrefixSuffixPanel.jLabel2.text")); // NOI18N

    // 20 columns and 5 rows only set the text area's preferred size; longer or wider text scrolls
    // inside jScrollPane1 instead of growing the panel.
    txtPrefix.setColumns(20);
    txtPrefix.setRows(5);
    jScrollPane1.setViewportView(txtPrefix);

    jLabel3.setFont(new Font("Helvetica Neue", Font.BOLD, 15));
    jLabel3.setText(bundle.getString("PrefixSuffixPanel.jLabel3.text")); // NOI18N

    txtSuffix.setColumns(20);
    txtSuffix.setRows(5);
    jScrollPane2.setViewportView(txtSuffix);

    lblSeeSpecialCommands.setForeground(Color.blue);
    // If the image is not on the classpath, getResource returns null and building the ImageIcon
    // fails.
    lblSeeSpecialCommands.setIcon(
        new javax.swing.ImageIcon(
            getClass().getResource("/text2barcode/img/help_blue_16.png")));
    lblSeeSpecialCommands.setText(
        bundle.getString("PrefixSuffixPanel.lblSeeSpecialCommands.text")); // NOI18N
    lblSeeSpecialCommands.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    // Fires on mousePressed, so the help page opens when the button goes down rather than on
    // release.
    lblSeeSpecialCommands.addMouseListener(
        new java.awt.event.MouseAdapter() {
          @Override
          public void mousePressed(java.awt.event.MouseEvent evt) {
            lblSeeSpecialCommandsMousePressed(evt);
          }
        });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // There is a 14px left margin, then the title and the instruction text each sit on their own
    // row with a growing trailing gap (0 to 499px for the instructions). Below them, the Prefix
    // and Suffix labels form one column, followed by an unrelated gap and a second column holding
    // the link and both scroll panes. The prefix pane prefers 781px and may stretch, and a 14px
    // right margin closes the row.
    layout.setHorizontalGroup(
        layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout
                    .createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(
                                layout
                                    .createSequentialGroup()
                                    .addComponent(jLabel20)
                                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(
                                layout
                                    .createSequentialGroup()
                                    .addGroup(
                                        layout
                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(
                                                layout
                                                    .createSequentialGroup()
                                                    .addComponent(jLabel17)
                                                    .addGap(0, 499, Short.MAX_VALUE))
                                            .addGroup(
                                                layout
                                                    .createSequentialGroup()
                                                    .addGroup(
                                                        layout
                                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addComponent(jLabel2)
                                                            .addComponent(jLabel3))
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addGroup(
                                                        layout
                                                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                            .addGroup(
                                                                layout
                                                                    .createSequentialGroup()
                                                                    .addComponent(lblSeeSpecialCommands)
                                                                    .addGap(0, 0, Short.MAX_VALUE))
                                                            .addComponent(jScrollPane2)
                                                            .addComponent(
                                                                jScrollPane1, GroupLayout.DEFAULT_SIZE, 781, Short.MAX_VALUE))))
                                    .addGap(14, 14, 14)))));
    // From the top: 14px, the title, the instructions, then the prefix row and the suffix row,
    // with each label aligned to the top edge of its scroll pane. Each pane prefers 257px and can
    // grow, so extra window height goes to the text areas. The help link and a 14px bottom margin
    // come last.
    layout.setVerticalGroup(
        layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                layout
                    .createSequentialGroup()
                    .addGap(14, 14, 14)
                    .addComponent(jLabel20)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jLabel17)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                            .addComponent(jLabel2))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblSeeSpecialCommands)
                    .addGap(14, 14, 14)));
  }

  /**
   * Passes a fixed help address to Sys.openUrl; the event is ignored.
   */
  private void lblSeeSpecialCommandsMousePressed(java.awt.event.MouseEvent evt) {
    Sys.openUrl("https://help.vendor.example/2024/04/22/agregar-prefijos-y-sufijos/");
  }

  @Override
  public JComponent reloadColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // JTextArea.setText treats null as empty, so a template without a prefix or suffix shows blank
    // areas.
    txtPrefix.setText(model.prefix);
    txtSuffix.setText(model.suffix);
    return this;
  }

  @Override
  public void commitColleague() {
    final T2bTemplate model = (T2bTemplate) mediator.getModel();
    // The text is copied verbatim, including line breaks, and a cleared area becomes an empty
    // string rather than null.
    model.prefix = txtPrefix.getText();
    model.suffix = txtSuffix.getText();
  }

  @Override
  public boolean isValidateColleague() {
    // Any content, empty included, is accepted, so this panel never blocks the dialog.
    return true;
  }

  @Override
  public boolean isColleagueVisible() {
    return true;
  }
}
