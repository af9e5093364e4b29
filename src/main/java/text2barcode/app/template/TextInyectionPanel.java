/*
 * A tab page that edits one text value of a template model through a DialogMediator.
 * reloadColleague copies the model's textInyection into the text area and commitColleague copies
 * it back, so edits reach the model only when committed. Above the editor are a read-only HTML
 * explanation and a link label that opens a help page in the browser, and a button below the
 * editor clears it. The panel never rejects input and is always shown, because both query methods
 * return true unconditionally.
 */
package text2barcode.app.template;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Sys;

public class TextInyectionPanel extends JPanel implements DialogMediator.Colleague {

  /**
   * Source of the shared model. Reload and commit both cast mediator.getModel() to T2bTemplate, so
   * a mediator holding any other model type makes them throw ClassCastException.
   */
  final DialogMediator mediator;

  /**
   * Creates new form TextInyectionPanel
   */
  public TextInyectionPanel(DialogMediator mediator) {
    this.mediator = mediator;
    // Builds the widgets. The text area holds the bundle's default text until reloadColleague
    // replaces it with the model value.
    initComponents();
  }

  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jLabel12 = new JLabel();
    jLabel13 = new JLabel();
    jScrollPane6 = new JScrollPane();
    jTextPane1 = new JTextPane();
    jLabel23 = new JLabel();
    jLabel24 = new JLabel();
    scrollInputs = new JScrollPane();
    txtInyection = new JTextArea();
    btnResetInputs = new JButton();

    setBackground(new Color(252, 252, 252));

    jLabel12.setFont(new Font("Segoe UI", 1, 18)); // NOI18N
    // Every visible string comes from the text2barcode/lang/string bundle, so a missing bundle or
    // key throws MissingResourceException while the panel is being constructed.
    ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
    jLabel12.setText(bundle.getString("TextInyectionPanel.jLabel12.text")); // NOI18N

    jLabel13.setText(bundle.getString("TextInyectionPanel.jLabel13.text")); // NOI18N

    // The pane is read-only and renders its bundle text as HTML rather than as plain text.
    jTextPane1.setEditable(false);
    jTextPane1.setContentType("text/html"); // NOI18N
    jTextPane1.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
    jTextPane1.setText(bundle.getString("TextInyectionPanel.jTextPane1.text")); // NOI18N
    jScrollPane6.setViewportView(jTextPane1);

    jLabel23.setFont(new Font("Segoe UI", 1, 15)); // NOI18N
    jLabel23.setText(bundle.getString("TextInyectionPanel.jLabel23.text")); // NOI18N

    jLabel24.setForeground(Color.blue);
    jLabel24.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); // NOI18N
    jLabel24.setText(bundle.getString("TextInyectionPanel.jLabel24.text")); // NOI18N
    jLabel24.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        jLabel24MousePressed(evt);
      }
    });

    txtInyection.setColumns(20);
    txtInyection.setRows(5);
    txtInyection.setText(bundle.getString("TextInyectionPanel.txtInyection.text")); // NOI18N
    scrollInputs.setViewportView(txtInyection);

    btnResetInputs.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_delete_dark.png"))); // NOI18N
    btnResetInputs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        btnResetInputsActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(14, 14, 14)
        .addGroup(layout.createParallelGroup(Alignment.LEADING)
          .addGroup(layout.createSequentialGroup()
            .addComponent(btnResetInputs)
            .addGap(0, 0, Short.MAX_VALUE))
          .addGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
              .addGroup(layout.createSequentialGroup()
                .addComponent(jLabel23)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel24))
              .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
              .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                  .addComponent(jLabel13)
                  .addComponent(jLabel12))
                .addGap(0, 0, Short.MAX_VALUE)))
            .addGap(14, 14, 14))
          .addGroup(layout.createSequentialGroup()
            .addComponent(scrollInputs)
            .addContainerGap())))
    );
    // From top to bottom: title, subtitle, a 250-pixel read-only help pane, the heading row with
    // the help link on its baseline, a 240-pixel input area, and then the clear button. Only the
    // final container gap, with a minimum of 18 pixels, can stretch.
    layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(14, 14, 14)
        .addComponent(jLabel12)
        .addGap(14, 14, 14)
        .addComponent(jLabel13)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(ComponentPlacement.UNRELATED)
        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
          .addComponent(jLabel23)
          .addComponent(jLabel24))
        .addGap(12, 12, 12)
        .addComponent(scrollInputs, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
        .addGap(6, 6, 6)
        .addComponent(btnResetInputs)
        .addContainerGap(18, Short.MAX_VALUE))
    );
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Opens the help page in the system browser through Sys.openUrl. It reacts on mouse press, not
   * on a completed click.
   */
  private void jLabel24MousePressed(MouseEvent evt) {//GEN-FIRST:event_jLabel24MousePressed
    Sys.openUrl("https://help.vendor.example/2024/01/10/formulario-dinamico-input/");
  }//GEN-LAST:event_jLabel24MousePressed

  private void btnResetInputsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnResetInputsActionPerformed
    // Clears only the text area. The model keeps its old text until commitColleague runs, and
    // calling reloadColleague before that brings the old text back.
    txtInyection.setText("");
  }//GEN-LAST:event_btnResetInputsActionPerformed

  @Override
  public JComponent reloadColleague() {
    // Returns the panel itself so the mediator can show it. A null textInyection leaves the area
    // empty, because JTextComponent.setText inserts nothing for null.
    T2bTemplate model = (T2bTemplate) mediator.getModel();
    txtInyection.setText(model.textInyection);
    return this;
  }

  @Override
  public void commitColleague() {
    T2bTemplate model = (T2bTemplate) mediator.getModel();
    // Stores the area text exactly as it is, including an empty string after a reset.
    model.textInyection = txtInyection.getText();
  }
  
  @Override 
  public boolean isValidateColleague() {
    // No validation is done here: any text, including empty text, is accepted.
    return true;
  }

  @Override
  public boolean isColleagueVisible() {
    return true;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton btnResetInputs;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JLabel jLabel23;
  private JLabel jLabel24;
  private JScrollPane jScrollPane6;
  private JTextPane jTextPane1;
  private JScrollPane scrollInputs;
  /**
   * The editor whose text is exchanged with T2bTemplate.textInyection on reload and commit.
   */
  private JTextArea txtInyection;
  // End of variables declaration//GEN-END:variables
}
