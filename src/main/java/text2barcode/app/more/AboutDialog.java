/*
 * Shows a modal dialog that reports the app's license state as an active key, a trial or free
 * mode, and lets the user activate or deactivate a subscription key, request a trial, or open web
 * pages. The constructor builds the widgets, and the window-opened event calls updateUI. updateUI
 * reads the shared AppData, LicenseManager and AppDemo singletons to decide which fields are
 * editable and which buttons are visible. Activation and deactivation go through asynchronous
 * PortalApi requests, whose callbacks record the outcome through LicenseManager, set resultOk and
 * close the dialog. showDialog resets resultOk, waits while the modal dialog is visible and then
 * returns it.
 */
package text2barcode.app.more;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import juno.concurrent.Async;
import juno.util.Dates;
import juno.util.Strings;

import org.json.JSONObject;

import text2barcode.UI;
import text2barcode.api.PortalApi;
import text2barcode.app.MainFrame;
import text2barcode.app.commons.ErrorProvider;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.storage.AppData;
import text2barcode.storage.AppDemo;
import text2barcode.utils.Lang;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;
import text2barcode.utils.SysInfo;

/**
 * The handlers below share the singleton fields and the resultOk flag, so any state a callback
 * changes is seen by the next updateUI call and by showDialog.
 */
public class AboutDialog extends JDialog {

    /**
     * Fetched once per dialog instance. updateUI reads the stored key, email, device id and end
     * date from it after each state change.
     */
    AppData appData = AppData.get();
    /**
     * Gives the active-key check, the error text and the save/remove calls that activation and
     * deactivation use to persist their outcome.
     */
    LicenseManager license = LicenseManager.get();
    /**
     * Marks an input field with an error message. isInputValid clears it at the start of each
     * check, so only markers from the latest attempt remain.
     */
    ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Reset to false by showDialog. It is set to true only in the activation success callback and
     * in the deactivation callback, and it is read once setVisible returns.
     */
    boolean resultOk;

    /**
     * The order matters: txtLicense and txtEmail are null until initComponents has run, so the
     * hint UIs and the right-click setup must come after it.
     */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // The hint shows the expected key format, five groups of four characters, while the field
        // is empty.
        txtLicense.setUI(new HintTextFieldUI("XXXX-XXXX-XXXX-XXXX-XXXX"));
        txtEmail.setUI(new HintTextFieldUI("my-user@mail.com"));
        
        // Both text fields go to SwingUtil.rightClick in one call, so the license and email inputs
        // get the same right-click handling.
        SwingUtil.rightClick(txtLicense, txtEmail);
    }
    
    //-----------------------------------------
    // Static Methods
    //-----------------------------------------

    public static void mostrarAcercaDe(boolean openPay) {
        // With openPay true, the purchase page opens in the browser before the dialog appears, so
        // the user sees both at once.
        if (openPay) {
            Sys.openUrl("https://portal.vendor.example");
        }
        
        // The dialog is built modal over the MainFrame singleton. showDialog therefore blocks
        // until it closes, and its boolean result is discarded here.
        MainFrame frame = MainFrame.getInstance();
        AboutDialog dialog = new AboutDialog(frame, true);
        dialog.showDialog(frame.getRootPane());        
    }
    
    

    /**
     * Creates every component, takes its text from the string resource bundle and lays it out.
     * Real license data is loaded later, by formWindowOpened.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel1 = new JPanel();
        lIcon = new JLabel();
        lblHelp = new JLabel();
        jPanel2 = new JPanel();
        lblLicencia = new JLabel();
        lblVersion = new JLabel();
        txtStatusLicense = new JLabel();
        txtVersion = new JLabel();
        jSeparator2 = new JSeparator();
        jSeparator3 = new JSeparator();
        lblCopyrigt = new JLabel();
        lblID = new JLabel();
        btnCerrar = new JButton();
        lblClaveProd = new JLabel();
        btnActivar = new JButton();
        lblContacto = new JLabel();
        txtLicense = new JTextField();
        btnPrueba = new JButton();
        txtID = new JTextField();
        lblEmail = new JLabel();
        txtEmail = new JTextField();
        btnDesactivar = new JButton();
        txtValidity = new JLabel();
        btnGetProVersion = new JButton();
        btnManageYourLicenses = new JButton();
        lblValidity = new JLabel();

        // Closing from the title bar disposes the dialog, which also ends the modal wait in
        // showDialog with resultOk left as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Several bundle texts set below are only placeholders; updateUI overwrites the status,
        // validity, version, ID, license and email values once the window opens.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("AboutDialog.title")); // NOI18N
        // windowOpened fires on the first showing, so updateUI reads the singletons only after the
        // dialog is visible, not during construction.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // A dark header strip that holds the app icon with its title and the clickable help label.
        jPanel1.setBackground(new java.awt.Color(35, 47, 52));

        lIcon.setFont(new Font("Segoe UI", 1, 36)); // NOI18N
        lIcon.setForeground(Color.white);
        lIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/icon_64.png"))); // NOI18N
        lIcon.setText(bundle.getString("AboutDialog.lIcon.text")); // NOI18N
        lIcon.setIconTextGap(12);

        lblHelp.setForeground(new Color(204, 204, 204));
        lblHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); // NOI18N
        lblHelp.setText(bundle.getString("AboutDialog.lblHelp.text")); // NOI18N
        // A mouse press on the help label acts like a link and opens the activation help page.
        lblHelp.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                lblHelpMousePressed(evt);
            }
        });

        // Header row: the icon sits 20 pixels from the left edge, and a stretchable gap pushes the
        // help label to the right with a 20-pixel margin.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(20)
                    .addComponent(lIcon)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblHelp)
                    .addGap(20))
        );
        // The help label has a 44-pixel gap below it against the icon's 14, so it sits higher than
        // the icon's baseline within the header.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(14)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addComponent(lIcon)
                            .addGap(14))
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addComponent(lblHelp)
                            .addGap(44))))
        );

        jPanel2.setBackground(Color.white);

        lblLicencia.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        lblLicencia.setText(bundle.getString("AboutDialog.lblLicencia.text")); // NOI18N

        lblVersion.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        lblVersion.setText(bundle.getString("AboutDialog.lblVersion.text")); // NOI18N

        // The red colour is only the default. updateUI replaces it with the PRO or FREE colour.
        txtStatusLicense.setFont(new Font("Trebuchet MS", 1, 14)); // NOI18N
        txtStatusLicense.setForeground(new Color(204, 0, 0));
        txtStatusLicense.setText(bundle.getString("AboutDialog.txtStatusLicense.text")); // NOI18N
        txtStatusLicense.setVerticalAlignment(JLabel.TOP);

        txtVersion.setFont(new Font("Trebuchet MS", 1, 14)); // NOI18N
        txtVersion.setForeground(new Color(51, 51, 51));
        txtVersion.setText(bundle.getString("AboutDialog.txtVersion.text")); // NOI18N

        lblCopyrigt.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        lblCopyrigt.setText(bundle.getString("AboutDialog.lblCopyrigt.text")); // NOI18N
        lblCopyrigt.setVerticalAlignment(JLabel.TOP);

        lblID.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        lblID.setText(bundle.getString("AboutDialog.lblID.text")); // NOI18N

        btnCerrar.setText(bundle.getString("AboutDialog.btnCerrar.text")); // NOI18N
        btnCerrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCerrarActionPerformed(evt);
            }
        });

        lblClaveProd.setFont(new Font("Arial", 0, 12)); // NOI18N
        lblClaveProd.setText(bundle.getString("AboutDialog.lblClaveProd.text")); // NOI18N

        btnActivar.setBackground(new Color(0, 150, 136));
        btnActivar.setForeground(new Color(255, 255, 255));
        btnActivar.setText(bundle.getString("AboutDialog.btnActivar.text")); // NOI18N
        btnActivar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnActivarActionPerformed(evt);
            }
        });

        lblContacto.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        lblContacto.setForeground(new Color(51, 51, 51));
        lblContacto.setText(bundle.getString("AboutDialog.lblContacto.text")); // NOI18N

        txtLicense.setText(bundle.getString("AboutDialog.txtLicense.text")); // NOI18N
        // Pressing Enter in the license field runs the activate button's handler.
        txtLicense.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtLicenseActionPerformed(evt);
            }
        });

        btnPrueba.setText(bundle.getString("AboutDialog.btnPrueba.text")); // NOI18N
        btnPrueba.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPruebaActionPerformed(evt);
            }
        });

        // The device ID is a borderless, non-editable text field rather than a label, so it looks
        // like plain text but can still be selected and copied.
        txtID.setEditable(false);
        txtID.setBackground(new Color(255, 255, 255));
        txtID.setFont(new Font("Trebuchet MS", 1, 14)); // NOI18N
        txtID.setForeground(new Color(51, 51, 51));
        txtID.setText(bundle.getString("AboutDialog.txtID.text")); // NOI18N
        txtID.setBorder(null);

        lblEmail.setFont(new Font("Arial", 0, 12)); // NOI18N
        lblEmail.setText(bundle.getString("AboutDialog.lblEmail.text")); // NOI18N

        txtEmail.setText(bundle.getString("AboutDialog.txtEmail.text")); // NOI18N
        // The email field's Enter handler is empty, so pressing Enter there does nothing.
        txtEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                txtEmailActionPerformed(evt);
            }
        });

        btnDesactivar.setBackground(new Color(224, 91, 72));
        btnDesactivar.setForeground(new Color(255, 255, 255));
        btnDesactivar.setText(bundle.getString("AboutDialog.btnDesactivar.text")); // NOI18N
        btnDesactivar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDesactivarActionPerformed(evt);
            }
        });

        txtValidity.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        txtValidity.setForeground(new Color(204, 0, 0));
        txtValidity.setText(bundle.getString("AboutDialog.txtValidity.text")); // NOI18N

        btnGetProVersion.setBackground(new Color(251, 251, 251));
        btnGetProVersion.setFont(new Font("Trebuchet MS", 1, 20)); // NOI18N
        btnGetProVersion.setForeground(new Color(69, 90, 100));
        btnGetProVersion.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/credit_card_24.png"))); // NOI18N
        btnGetProVersion.setText(bundle.getString("AboutDialog.btnGetProVersion.text")); // NOI18N
        btnGetProVersion.setIconTextGap(12);
        btnGetProVersion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGetProVersionActionPerformed(evt);
            }
        });

        btnManageYourLicenses.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/user_16.png"))); // NOI18N
        btnManageYourLicenses.setText(bundle.getString("AboutDialog.btnManageYourLicenses.text")); // NOI18N
        btnManageYourLicenses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnManageYourLicensesActionPerformed(evt);
            }
        });

        lblValidity.setFont(new Font("Trebuchet MS", 0, 14)); // NOI18N
        lblValidity.setText(bundle.getString("AboutDialog.lblValidity.text")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The bottom row puts the trial button at the left and the close button at the right.
        // Above it, a 25-pixel-margin column of captions sits beside a column of values and
        // inputs, with the action buttons aligned to the right over the email field.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(btnPrueba)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnCerrar)
                    .addContainerGap())
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(25)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblCopyrigt, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(jSeparator2)
                        .addComponent(jSeparator3, Alignment.TRAILING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(lblEmail, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(btnManageYourLicenses)
                                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(btnDesactivar)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(btnActivar))
                                .addComponent(txtEmail)))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(lblClaveProd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGap(18))
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(lblVersion)
                                        .addComponent(lblLicencia)
                                        .addComponent(lblID, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(lblValidity))
                                    .addGap(13)))
                            .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                    .addComponent(btnGetProVersion)
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addComponent(txtID)
                                .addComponent(txtStatusLicense, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(txtVersion, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(lblContacto)
                                .addComponent(txtLicense)
                                .addComponent(txtValidity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addGap(25))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(20)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(lblLicencia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(txtStatusLicense))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(txtValidity)
                        .addComponent(lblValidity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblID)
                        .addComponent(txtID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblVersion)
                        .addComponent(txtVersion))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblContacto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(btnGetProVersion)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(lblClaveProd)
                        .addComponent(txtLicense, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(lblEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(txtEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btnActivar)
                        .addComponent(btnDesactivar)
                        .addComponent(btnManageYourLicenses))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblCopyrigt, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.UNRELATED, 49, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btnCerrar)
                        .addComponent(btnPrueba))
                    .addContainerGap())
        );

        // The header sits directly above the body with no gap, and only the body grows when the
        // window gets taller.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, 0)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to the preferred sizes of the layout just built.
        pack();
    }// </editor-fold>

    /**
     * Any exception from updateUI is only printed, so the dialog stays open showing the bundle's
     * placeholder texts.
     */
    private void formWindowOpened(WindowEvent evt) {
        try {
            updateUI();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Chooses between two mutually exclusive states, active key or not, and then fills the shared
     * fields in both cases. It runs on open and again after a trial request.
     */
    private void updateUI() throws Exception {     
        SysInfo sysInfo = SysInfo.get();
        // The localized title is followed by the label that SysInfo provides.
        setTitle(Lang.get("AboutDialog.title") + " " + sysInfo.label());
        
        // With an active key, the inputs are locked and Deactivate is the only license action
        // shown. Validity comes from the stored end date.
        if (license.isActiveKey()) {
            
            txtStatusLicense.setText("PRO");
            txtStatusLicense.setForeground(UI.PRO_COLOR);            
            txtLicense.setEditable(false);
            txtEmail.setEditable(false);            
            btnActivar.setVisible(false);
            btnDesactivar.setVisible(true);
            btnGetProVersion.setVisible(false);
            btnPrueba.setVisible(false);
            txtValidity.setText(Dates.dateFormat(appData.endDate));            
        }
        else {
            // Without an active key, the trial's validity alone decides the PRO or FREE label and
            // colour.
            AppDemo demo = AppDemo.get();
            boolean puedeProbar = demo.isTrialValid();
            txtStatusLicense.setText(puedeProbar ? "PRO" : "FREE");
            txtStatusLicense.setForeground(puedeProbar ? UI.PRO_COLOR : UI.FREE_COLOR);            
            // A date is shown only when the trial is valid and a demo is active. For example, a
            // valid but inactive trial shows "---".
            if (puedeProbar && demo.isDemoActive) {
                txtValidity.setText(Dates.dateFormat(demo.endDate));
            }
            else {
                txtValidity.setText("---");
            }
            txtLicense.setEditable(true);
            txtEmail.setEditable(true);
            btnActivar.setVisible(true);
            btnDesactivar.setVisible(false);
            btnGetProVersion.setVisible(true);
            // The trial button is hidden once a demo is active, so a trial can be requested from
            // here only while none is running.
            btnPrueba.setVisible(!demo.isDemoActive);
            
            
            // A stored encrypted key without an active license makes the dialog show
            // LicenseManager's error text. This happens on every refresh in this state.
            if (Strings.isNotEmpty(appData.encryptedKey)) {
                JOptionPane.showMessageDialog(rootPane, license.errors());
            }
        }        
        
        txtVersion.setText("5.1.21");
        // These fields are filled after both branches, so they show the stored values and
        // overwrite anything typed, for example after a trial request refreshes the dialog.
        txtID.setText(appData.deviceId);
        txtLicense.setText(appData.licenseKey);
        txtEmail.setText(appData.emailCli);
    }

    
    /**
     * Closes without touching resultOk, so showDialog returns whatever the earlier actions set.
     */
    private void btnCerrarActionPerformed(ActionEvent evt) {
        dispose();
    }
    
    
    /**
     * Stops at the first failure, so only one error marker is set at a time. An empty key is
     * reported before the email is checked at all.
     */
    private boolean isInputValid() {
        errorProvider.clear();
        
        if (Strings.isEmpty(txtLicense.getText())) {
            errorProvider.setError(txtLicense, Lang.get("validation.required"));
            return false;
        }
        
        // A true result from notIsEmail ends validation and leaves the key unsubmitted.
        if (errorProvider.notIsEmail(txtEmail, "It is not a valid email")) {
            return false;
        }
        
        return true;
    }
    

    /**
     * Puts up a wait cursor on the dialog and disables the given component while busy. Passing
     * false restores the default cursor and re-enables it.
     */
    private void showProgress(boolean show, JComponent look) {
        if (show) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        look.setEnabled(!show);
    }
        
    
    /**
     * Validation comes first, then the length checks. A code that passes the subscription-length
     * check is activated even if it would also pass the license-length check, and a code that
     * passes only the license length opens the incompatibility dialog.
     */
    private void btnActivarActionPerformed(ActionEvent evt) {
        if (isInputValid()) {
            String code = txtLicense.getText();
            if (LicenseManager.validarLongitudSubscription(code)) {
                activateLicense();
            }
            else if (LicenseManager.validarLongitudLicense(code)) {
                showIncompatibilityMessage();
            }
            else {
                errorProvider.setError(txtLicense, Lang.get("invalid_number_of_characters"));
            }
        }
    }
    
    
    /**
     * Sends the key and email currently in the fields. Both callbacks turn progress off, so the
     * button is re-enabled on success, on refusal and on error.
     */
    private void activateLicense() {
        PortalApi api = PortalApi.get();
        Async<JSONObject> request = api.activate(txtLicense.getText(), txtEmail.getText());
        
        showProgress(true, btnActivar);
        request.execute(result -> {
            System.out.println(result);
            showProgress(false, btnActivar);
            
            // With org.json, a missing "message" reads as an empty string and a missing "response"
            // as false, so a reply without the flag counts as a refusal.
            String message = result.optString("message");
            boolean response = result.optBoolean("response");
            
            if (response) {
                // expireAt is read with the pattern year-month-day, and the parsed date is stored
                // with the key and email.
                Date expireAt = Dates.parseDate(result.optString("expireAt"), "yyyy-MM-dd");
                // The activation is saved before the message is shown. resultOk is then set and
                // the dialog disposed, so showDialog returns true.
                license.saveActivation(txtLicense.getText(), txtEmail.getText(), expireAt);
                JOptionPane.showMessageDialog(rootPane, message);
                resultOk = true;
                dispose();
            }
            else {
                // On a refusal the server's message appears as a warning, the activation help page
                // opens, and the dialog stays open for another attempt.
                JOptionPane.showMessageDialog(rootPane, message, "Error", JOptionPane.WARNING_MESSAGE);
                Sys.openUrl("https://help.vendor.example/subscription-activation/");
            }
    
        }, error -> {
            // A failed request leaves resultOk and the stored license unchanged. Only the button
            // and cursor are restored.
            showProgress(false, btnActivar);
            SwingUtil.showError(this, error);
        });
    }
    
    
    /**
     * Sends the key from the field. Any completed reply clears the local activation, and only the
     * message is read from it.
     */
    private void deactivateLicense() {
        PortalApi api = PortalApi.get();
        Async<JSONObject> request = api.deactivate(txtLicense.getText());
        
        showProgress(true, btnDesactivar);
        request.execute(result -> {
            showProgress(false, btnDesactivar);
            String message = result.optString("message");
            
            license.removeActivation();
            JOptionPane.showMessageDialog(rootPane, message);
            resultOk = true;
            // Disposing ends the modal wait, so showDialog returns true after a deactivation
            // reply.
            dispose();
    
        }, error -> {
            showProgress(false, btnDesactivar);
            SwingUtil.showError(this, error);
        });
    }
    
    /**
     * doClick routes Enter through the same validation and length checks as a mouse click on
     * Activate.
     */
    private void txtLicenseActionPerformed(ActionEvent evt) {
        btnActivar.doClick();
    }

    
    private void txtEmailActionPerformed(ActionEvent evt) {
    }    

    
    /**
     * Action listeners run on the Swing event thread, so prueba runs synchronously between these
     * two calls.
     */
    private void btnPruebaActionPerformed(ActionEvent evt) {
        showProgress(true, btnPrueba);
        prueba();
        showProgress(false, btnPrueba);            
    }
    
    
    /**
     * Asks AppDemo for a trial and then refreshes the dialog from the new state. A positive end
     * time closes the dialog; otherwise it stays open with the updated labels.
     */
    private void prueba() {
        try {
            AppDemo p = AppDemo.get();
            p.requestTrial();

            showProgress(false, btnPrueba);
            updateUI();
            if (p.endDate > 0) {
                dispose();
            }
        }
        catch (Exception e) {
            // Errors from the trial request or from updateUI are shown to the user, and the dialog
            // stays open.
            SwingUtil.showError(this, e);
        }
    }
    
    
    /**
     * Only an explicit Yes continues. No, or closing the confirmation, returns another option and
     * does nothing.
     */
    private void btnDesactivarActionPerformed(ActionEvent evt) {
        int opt = JOptionPane.showConfirmDialog(rootPane, Lang.get("AcercaDeDialog.confirm.desactivacion.text"),
                                                Lang.get("AcercaDeDialog.confirm.desactivacion.title"), 
                                                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        if (opt == JOptionPane.YES_OPTION) {
            showProgress(true, btnDesactivar);
            deactivateLicense();
            showProgress(false, btnDesactivar);
        }        
    }

    
    /**
     * Opens the same purchase page that mostrarAcercaDe opens when openPay is true.
     */
    private void btnGetProVersionActionPerformed(ActionEvent evt) {
        Sys.openUrl("https://portal.vendor.example");
    }

    
    /**
     * Opens the subscription management page in the browser.
     */
    private void btnManageYourLicensesActionPerformed(ActionEvent evt) {
        Sys.openUrl("https://help.vendor.example/manage-subscription/");
    }

    
    /**
     * Opens the activation help page, the same one shown after a refused activation.
     */
    private void lblHelpMousePressed(MouseEvent evt) {
        Sys.openUrl("https://help.vendor.example/subscription-activation/");
    }

    
    /**
     * Resets the result, centres the dialog on the given component and shows it. For a modal
     * dialog setVisible blocks until dispose, so the returned flag reflects what happened while it
     * was open.
     */
    public boolean showDialog(JComponent component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    
    // Variables declaration - do not modify                     
    private JButton btnActivar;
    private JButton btnCerrar;
    private JButton btnDesactivar;
    private JButton btnGetProVersion;
    private JButton btnManageYourLicenses;
    private JButton btnPrueba;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JLabel lIcon;
    private JLabel lblClaveProd;
    private JLabel lblContacto;
    private JLabel lblCopyrigt;
    private JLabel lblEmail;
    private JLabel lblHelp;
    private JLabel lblID;
    private JLabel lblLicencia;
    private JLabel lblValidity;
    private JLabel lblVersion;
    private JTextField txtEmail;
    private JTextField txtID;
    private JTextField txtLicense;
    /**
     * txtStatusLicense, txtValidity and txtVersion are labels despite their prefix. They are
     * output only, written by updateUI.
     */
    private JLabel txtStatusLicense;
    private JLabel txtValidity;
    private JLabel txtVersion;
    // End of variables declaration                   

    public void showIncompatibilityMessage() {
        // Shown modal over the MainFrame singleton. Its result is ignored, and this dialog stays
        // open afterwards with resultOk unchanged.
        IncompatibilityDialog dialog = new IncompatibilityDialog(MainFrame.getInstance(), true);
        if (dialog.showDialog(rootPane)) {
        }
    }
}
