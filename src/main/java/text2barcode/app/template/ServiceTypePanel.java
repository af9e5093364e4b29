/*
 * Lets the user choose how a template receives print jobs: by LAN sharing, or by file scanning in
 * one of four file print modes. The choice is made with five toggle buttons. As a DialogMediator
 * colleague, reloadColleague copies the model's serviceType and filePrintMode into the button
 * selection, and commitColleague writes the selection back. isValidateColleague reports a
 * required-field error through the mediator when no button is selected. Each of these calls
 * fetches the shared model from the mediator and casts it to T2bTemplate, so the mediator must
 * hold a T2bTemplate by then.
 */
package text2barcode.app.template;

import javax.swing.JComponent;
import javax.swing.JPanel;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Lang;

public class ServiceTypePanel extends JPanel implements DialogMediator.Colleague {

    /**
     * Source of the shared model and the place where validation errors are reported; assigned once
     * in the constructor.
     */
    final DialogMediator mediator;

    /**
     * Creates new form ServiceTypePanel
     */
    public ServiceTypePanel(DialogMediator mediator) {
        this.mediator = mediator;
        // Creates every widget, so the button fields stay null until this returns and every
        // colleague method depends on it.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Adding all five buttons to one ButtonGroup makes them mutually exclusive, so
        // commitColleague and isValidateColleague see at most one selected button; none may be
        // selected before the first click or reload.
        buttonGroupServiceType = new javax.swing.ButtonGroup();
        centerPanel = new javax.swing.JPanel();
        btnRaw = new javax.swing.JToggleButton();
        btnPdf = new javax.swing.JToggleButton();
        btnImage = new javax.swing.JToggleButton();
        btnCSV = new javax.swing.JToggleButton();
        btnLanShare = new javax.swing.JToggleButton();
        topPanel = new javax.swing.JPanel();
        lblTitle = new javax.swing.JLabel();
        lblDesc = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        centerPanel.setBackground(new java.awt.Color(255, 255, 255));

        buttonGroupServiceType.add(btnRaw);
        btnRaw.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        // One bundle is loaded and reused for every label; a missing key makes getString throw
        // MissingResourceException while the panel is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        btnRaw.setText(bundle.getString("ServiceTypePanel.btnRaw.text")); // NOI18N
        btnRaw.setMargin(new java.awt.Insets(8, 14, 8, 14));
        // Every button's listener forwards to its own handler, and each of those calls
        // updateComponent.
        btnRaw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRawActionPerformed(evt);
            }
        });

        buttonGroupServiceType.add(btnPdf);
        btnPdf.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        btnPdf.setText(bundle.getString("ServiceTypePanel.btnPdf.text")); // NOI18N
        btnPdf.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnPdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPdfActionPerformed(evt);
            }
        });

        buttonGroupServiceType.add(btnImage);
        btnImage.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        btnImage.setText(bundle.getString("ServiceTypePanel.btnImage.text")); // NOI18N
        btnImage.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnImage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnImageActionPerformed(evt);
            }
        });

        buttonGroupServiceType.add(btnCSV);
        btnCSV.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        btnCSV.setText(bundle.getString("ServiceTypePanel.btnCSV.text")); // NOI18N
        btnCSV.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnCSV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCSVActionPerformed(evt);
            }
        });

        buttonGroupServiceType.add(btnLanShare);
        btnLanShare.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        btnLanShare.setText(bundle.getString("ServiceTypePanel.btnLanShare.text")); // NOI18N
        btnLanShare.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnLanShare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLanShareActionPerformed(evt);
            }
        });

        // The buttons share one column; the non-resizable parallel group sizes the column to its
        // widest member (btnLanShare prefers 422), so all buttons get that width, and the two
        // stretchable container gaps keep the column centred as the panel widens.
        javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap(185, Short.MAX_VALUE)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(btnRaw, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnPdf, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnImage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnCSV, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnLanShare, javax.swing.GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE))
                .addContainerGap(186, Short.MAX_VALUE))
        );
        // Vertically the column starts 50 px from the top, uses the platform's unrelated spacing
        // between buttons and keeps at least 100 px below, which can stretch.
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                .addGap(50, 50, 50)
                .addComponent(btnRaw)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnPdf)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnImage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnCSV)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnLanShare)
                .addContainerGap(100, Short.MAX_VALUE))
        );

        // The button area fills the remaining space, and topPanel is added as a header at
        // PAGE_START.
        add(centerPanel, java.awt.BorderLayout.CENTER);

        topPanel.setBackground(new java.awt.Color(35, 47, 52));

        lblTitle.setFont(new java.awt.Font("Segoe UI", 1, 18)); // NOI18N
        lblTitle.setForeground(new java.awt.Color(204, 204, 204));
        lblTitle.setText(bundle.getString("ServiceTypePanel.lblTitle.text")); // NOI18N

        lblDesc.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
        lblDesc.setForeground(new java.awt.Color(204, 204, 204));
        lblDesc.setText(bundle.getString("ServiceTypePanel.lblDesc.text")); // NOI18N

        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        // The title spans the full width with 14 px side insets, while the description is indented
        // 30 px and followed by a stretchable gap.
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(lblDesc)
                .addContainerGap(569, Short.MAX_VALUE))
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(lblTitle, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(14, 14, 14))
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(lblTitle)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblDesc)
                .addGap(14, 14, 14))
        );

        add(topPanel, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>                        

    /**
     * All five handlers do the same thing; the model is changed only when commitColleague runs,
     * not on click.
     */
    private void btnRawActionPerformed(java.awt.event.ActionEvent evt) {                                       
        updateComponent();
    }                                      

    private void btnPdfActionPerformed(java.awt.event.ActionEvent evt) {                                       
        updateComponent();
    }                                      

    private void btnImageActionPerformed(java.awt.event.ActionEvent evt) {                                         
        updateComponent();
    }                                        

    private void btnCSVActionPerformed(java.awt.event.ActionEvent evt) {                                       
        updateComponent();
    }                                      

    private void btnLanShareActionPerformed(java.awt.event.ActionEvent evt) {                                            
        updateComponent();
    }                                           

    public void updateComponent() {

    }

    @Override
    public JComponent reloadColleague() {
        // Throws ClassCastException if the mediator's model is not a T2bTemplate.
        T2bTemplate model = (T2bTemplate) mediator.getModel();
        // lanShare takes precedence and ignores filePrintMode; any other service type is treated
        // as fileScan and mapped to a button through the switch, which throws NullPointerException
        // if filePrintMode is null.
        if (model.serviceType == T2bTemplate.ServiceType.lanShare) {
            btnLanShare.setSelected(true);
        } else {
            // model.serviceType == ServiceType.fileScan
            switch (model.filePrintMode) {
                case CSV:
                    btnCSV.setSelected(true);
                    break;
                case IMAGE:
                    btnImage.setSelected(true);
                    break;
                case PDF:
                    btnPdf.setSelected(true);
                    break;
                case RAW:
                    btnRaw.setSelected(true);
                    break;
            }
        }
        // Returns the panel itself so the mediator can display it as the component for this step.
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = (T2bTemplate) mediator.getModel();
        // Choosing lanShare leaves filePrintMode untouched, so the previous file mode is kept if
        // the template is later switched back to file scanning.
        if (btnLanShare.isSelected()) {
            model.serviceType = T2bTemplate.ServiceType.lanShare;
        } else {
            model.serviceType = T2bTemplate.ServiceType.fileScan;
            // If none of the four file buttons is selected, serviceType still becomes fileScan and
            // filePrintMode keeps its earlier value.
            if (btnRaw.isSelected()) {
                model.filePrintMode = T2bTemplate.FilePrintMode.RAW;
            } else if (btnImage.isSelected()) {
                model.filePrintMode = T2bTemplate.FilePrintMode.IMAGE;
            } else if (btnPdf.isSelected()) {
                model.filePrintMode = T2bTemplate.FilePrintMode.PDF;
            } else if (btnCSV.isSelected()) {
                model.filePrintMode = T2bTemplate.FilePrintMode.CSV;
            }
        }
    }

    @Override
    public boolean isValidateColleague() {
        // Any single selection is valid; the order of the checks does not matter because the
        // button group allows at most one.
        if (btnRaw.isSelected()) {
            return true;
        } else if (btnImage.isSelected()) {
            return true;
        } else if (btnPdf.isSelected()) {
            return true;
        } else if (btnCSV.isSelected()) {
            return true;
        } else if (btnLanShare.isSelected()) {
            return true;
        }
        // The error is attached to the button area, and the message comes from the
        // validation.required text.
        mediator.setError(centerPanel, Lang.get("validation.required"));
        return false;
    }

    @Override
    public boolean isColleagueVisible() {
        // This step is always shown, whatever the model holds.
        return true;
    }

    // Variables declaration - do not modify                     
    public javax.swing.JToggleButton btnCSV;
    /**
     * The buttons are public fields, so code outside this class can read or change the selection
     * directly.
     */
    public javax.swing.JToggleButton btnImage;
    public javax.swing.JToggleButton btnLanShare;
    public javax.swing.JToggleButton btnPdf;
    public javax.swing.JToggleButton btnRaw;
    private javax.swing.ButtonGroup buttonGroupServiceType;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JLabel lblDesc;
    private javax.swing.JLabel lblTitle;
    private javax.swing.JPanel topPanel;
    // End of variables declaration                   
}
