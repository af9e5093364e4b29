/*
 * A modal Swing form that creates, edits or deletes a T2bTemplate service definition. The
 * definition holds a name, a service type (one of four folder-scanning print modes, or LAN share),
 * folder-watch and unzip options, PDF options and a printer method. setModel copies a template
 * into the widgets, and commitChanges copies the widgets back into that same object, creating one
 * if none was given; the five tab panels then write their own parts through the DialogMediator
 * methods. The type menu items' listeners call updateComponent, which shows only the sections that
 * fit the current choices. Save runs isInputValid before passing the committed model to
 * T2bTemplate.dao, and showDialog blocks until the dialog is disposed and then reports whether a
 * save or delete completed.
 */
package text2barcode.app.template;

import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

import juno.util.Convert;
import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import zaldetra.model.PdfTemplate;

import text2barcode.app.MainFrame;
import text2barcode.app.commons.DialogMediator;
import text2barcode.app.commons.ErrorProvider;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.app.commons.PopupMenuExtension;
import text2barcode.app.ip.IpScannerDialog;
import text2barcode.app.printer.PrinterPreferencesDialog;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;
import text2barcode.utils.NetUtil;
import text2barcode.utils.ZaldeTraUtils;
import text2barcode.utils.SwingUtil;

/**
 * Acts as the mediator for its tab panels. Each panel receives this dialog in its constructor and
 * reaches the shared model and the error markers through commitModel, getModel, setError and
 * clearErrors.
 */
public class EditTemplateDialog extends JDialog implements DialogMediator {

    /**
     * Shared error display: isInputValid marks widgets through it, and the tab panels reach it
     * through setError and clearErrors, so one clear() wipes markers from both.
     */
    ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Template being edited, or null for a new service until commitChanges creates one. setModel
     * and commitChanges both work on this one instance, so committed edits land in the caller's
     * object and not in a copy.
     */
    T2bTemplate model;
    /**
     * Outcome that showDialog returns once the modal loop ends; only the save and delete handlers
     * set it to true.
     */
    boolean resultOk = false;

    /**
     * Assigned in the constructor after initComponents, because it wraps txtLookFileExt, which
     * does not exist before then. The print-mode handlers refresh its chips each time they replace
     * the extension list.
     */
    final PopupMenuExtension popupMenuExt;
    /**
     * The five panels are built during field initialisation, before the constructor body runs, so
     * they get this dialog before any widget exists. initTabs adds them as tabs, and setModel and
     * commitChanges reload or commit them in a fixed order.
     */
    final PrefixSuffixPanel prefixSuffixPanel = new PrefixSuffixPanel(this);
    final ReplacementsPanel replacementsPanel = new ReplacementsPanel(this);
    final TextInyectionPanel textInyectionPanel = new TextInyectionPanel(this);
    final AdvancedPanel advancedPanel = new AdvancedPanel(this);
    final PythonScriptPanel pythonScriptPanel = new PythonScriptPanel(this);

    /**
     * The order of calls matters: initComponents builds every widget the later calls touch.
     * super(parent, true) makes the dialog modal, which lets showDialog block. updateComponent
     * runs last; with no service type and no printer method selected yet, it hides the LAN,
     * folder, CSV, PDF and printer sections, leaving only the name and the two type buttons.
     */
    public EditTemplateDialog(Frame parent) {
        super(parent, true);
        initComponents();
        initTabs();

        initHintTexts();
        popupMenuExt = new PopupMenuExtension(txtLookFileExt);

        // Fills the editable printer combo with the printers DriverPrinterUtils reports, before
        // any setModel call tries to select one by name.
        DriverPrinterUtils.fill(cbPrintersDriver);

        // Must run before setModel, because cbPdfTemplates is not editable: setSelectedItem can
        // only select an entry already in the list.
        loadPdfTemplates();
        updateComponent();
    }

    /**
     * Builds and lays out every widget and wires each listener to a handler method below. Only the
     * General tab is added here; initTabs adds the others. All visible texts come from the
     * text2barcode/lang/string resource bundle.
     */
    private void initComponents() {

        btnGroupPost = new javax.swing.ButtonGroup();
        btnGroupServiceType = new javax.swing.ButtonGroup();
        btnGroupPrinterType = new javax.swing.ButtonGroup();
        popupMenuServiceType = new javax.swing.JPopupMenu();
        rbmiRaw = new javax.swing.JRadioButtonMenuItem();
        rbmiPdf = new javax.swing.JRadioButtonMenuItem();
        rbmiImg = new javax.swing.JRadioButtonMenuItem();
        rbmiCsv = new javax.swing.JRadioButtonMenuItem();
        rbmiLanShared = new javax.swing.JRadioButtonMenuItem();
        popupMenuPrinterType = new javax.swing.JPopupMenu();
        rbmiDriverPrinter = new javax.swing.JRadioButtonMenuItem();
        rbmiIpPrinter = new javax.swing.JRadioButtonMenuItem();
        rbmiPrintToFile = new javax.swing.JRadioButtonMenuItem();
        settingsToDecompressPopupMenu = new javax.swing.JPopupMenu();
        chckMenuRemoveResiduesTheZip = new javax.swing.JCheckBoxMenuItem();
        chckMenuExtractInTheSameFolder = new javax.swing.JCheckBoxMenuItem();
        tabbedPane = new javax.swing.JTabbedPane();
        generalScroll = new javax.swing.JScrollPane();
        generalContainer = new javax.swing.JPanel();
        lanSharePanel = new javax.swing.JPanel();
        lblListenIp = new javax.swing.JLabel();
        lblListenPort = new javax.swing.JLabel();
        jScrollPane7 = new javax.swing.JScrollPane();
        txtListenPort = new javax.swing.JTextPane();
        jLabel4 = new javax.swing.JLabel();
        folderScanPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        txtPath = new javax.swing.JTextField();
        rbtnPostDelet = new javax.swing.JRadioButton();
        rbtnPostChangeExt = new javax.swing.JRadioButton();
        txtPostChangeExt = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        chckLookFileName = new javax.swing.JCheckBox();
        txtLookFileName = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        txtLookFileExt = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        chckUnzip = new javax.swing.JCheckBox();
        btnSettingsToDecompress = new javax.swing.JButton();
        printerTypePanel = new javax.swing.JPanel();
        btnPrintPrefs = new javax.swing.JButton();
        cbPrintersDriver = new javax.swing.JComboBox();
        txtIpPrinter = new javax.swing.JTextField();
        txtPrintPath = new javax.swing.JTextField();
        chckHardwareAcceleration = new javax.swing.JCheckBox();
        lblDriver = new javax.swing.JLabel();
        lblIp = new javax.swing.JLabel();
        lblPrintToFile = new javax.swing.JLabel();
        btnIpScanner = new javax.swing.JButton();
        txtName = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        btnTypeService = new javax.swing.JButton();
        lblPrintingMethod = new javax.swing.JLabel();
        btnPrinterType = new javax.swing.JButton();
        btnCsvLabelFormat = new javax.swing.JButton();
        pdfSettingsPanel = new javax.swing.JPanel();
        lblPrintToZaldeTra = new javax.swing.JLabel();
        cbPdfTemplates = new javax.swing.JComboBox<>();
        chckEnablePdfCropping = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        btnCancel = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();

        // The five service-type items share btnGroupServiceType, so at most one is selected. Each
        // fires an ItemEvent on both select and deselect, and its handler reacts only to select.
        btnGroupServiceType.add(rbmiRaw);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        rbmiRaw.setText(bundle.getString("EditTemplateDialog.rbmiRaw.text")); // NOI18N
        rbmiRaw.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiRawItemStateChanged(evt);
            }
        });
        popupMenuServiceType.add(rbmiRaw);

        btnGroupServiceType.add(rbmiPdf);
        rbmiPdf.setText(bundle.getString("EditTemplateDialog.rbmiPdf.text")); // NOI18N
        rbmiPdf.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiPdfItemStateChanged(evt);
            }
        });
        popupMenuServiceType.add(rbmiPdf);

        btnGroupServiceType.add(rbmiImg);
        rbmiImg.setText(bundle.getString("EditTemplateDialog.rbmiImg.text")); // NOI18N
        rbmiImg.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiImgItemStateChanged(evt);
            }
        });
        popupMenuServiceType.add(rbmiImg);

        btnGroupServiceType.add(rbmiCsv);
        rbmiCsv.setText(bundle.getString("EditTemplateDialog.rbmiCsv.text")); // NOI18N
        rbmiCsv.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiCsvItemStateChanged(evt);
            }
        });
        popupMenuServiceType.add(rbmiCsv);

        btnGroupServiceType.add(rbmiLanShared);
        rbmiLanShared.setText(bundle.getString("EditTemplateDialog.rbmiLanShared.text")); // NOI18N
        rbmiLanShared.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiLanSharedItemStateChanged(evt);
            }
        });
        popupMenuServiceType.add(rbmiLanShared);

        // The three printer-method items follow the same pattern in btnGroupPrinterType.
        // btnPrinterType opens their popup, and their handlers update that button's text and the
        // visible fields.
        btnGroupPrinterType.add(rbmiDriverPrinter);
        rbmiDriverPrinter.setText(bundle.getString("EditTemplateDialog.rbmiDriverPrinter.text")); // NOI18N
        rbmiDriverPrinter.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiDriverPrinterItemStateChanged(evt);
            }
        });
        popupMenuPrinterType.add(rbmiDriverPrinter);

        btnGroupPrinterType.add(rbmiIpPrinter);
        rbmiIpPrinter.setText(bundle.getString("EditTemplateDialog.rbmiIpPrinter.text")); // NOI18N
        rbmiIpPrinter.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiIpPrinterItemStateChanged(evt);
            }
        });
        popupMenuPrinterType.add(rbmiIpPrinter);

        btnGroupPrinterType.add(rbmiPrintToFile);
        rbmiPrintToFile.setText(bundle.getString("EditTemplateDialog.rbmiPrintToFile.text")); // NOI18N
        rbmiPrintToFile.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbmiPrintToFileItemStateChanged(evt);
            }
        });
        popupMenuPrinterType.add(rbmiPrintToFile);

        // Both unzip options start ticked. Although they live in a popup menu, setModel overwrites
        // them and commitChanges reads them, so they are stored with the template.
        chckMenuRemoveResiduesTheZip.setSelected(true);
        chckMenuRemoveResiduesTheZip.setText(bundle.getString("EditTemplateDialog.chckMenuRemoveResiduesTheZip.text")); // NOI18N
        settingsToDecompressPopupMenu.add(chckMenuRemoveResiduesTheZip);

        chckMenuExtractInTheSameFolder.setSelected(true);
        chckMenuExtractInTheSameFolder.setText(bundle.getString("EditTemplateDialog.chckMenuExtractInTheSameFolder.text")); // NOI18N
        settingsToDecompressPopupMenu.add(chckMenuExtractInTheSameFolder);

        // DISPOSE_ON_CLOSE ends the modal loop when the window is closed from its title bar.
        // resultOk is then still false, the same outcome as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Tabs sit on the left edge; General comes first here, and initTabs appends the other five
        // below it.
        tabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
        tabbedPane.setOpaque(true);

        generalScroll.setBorder(null);

        generalContainer.setBackground(new java.awt.Color(252, 252, 252));

        lanSharePanel.setBackground(java.awt.Color.white);
        lanSharePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("EditTemplateDialog.lanSharePanel.border.title"))); // NOI18N

        lblListenIp.setText(bundle.getString("EditTemplateDialog.lblListenIp.text")); // NOI18N

        lblListenPort.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lblListenPort.setText(bundle.getString("EditTemplateDialog.lblListenPort.text")); // NOI18N

        // Read-only. updateComponent overwrites the text with the port from AppData, and
        // commitChanges parses it back into model.listenPort.
        txtListenPort.setEditable(false);
        txtListenPort.setText(bundle.getString("EditTemplateDialog.txtListenPort.text")); // NOI18N
        jScrollPane7.setViewportView(txtListenPort);

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel4.setText(bundle.getString("EditTemplateDialog.jLabel4.text")); // NOI18N

        javax.swing.GroupLayout lanSharePanelLayout = new javax.swing.GroupLayout(lanSharePanel);
        lanSharePanel.setLayout(lanSharePanelLayout);
        lanSharePanelLayout.setHorizontalGroup(
            lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lanSharePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lblListenPort, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblListenIp)
                    .addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, 187, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        lanSharePanelLayout.setVerticalGroup(
            lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lanSharePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel4)
                    .addComponent(lblListenIp))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(lanSharePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblListenPort)
                    .addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        folderScanPanel.setBackground(java.awt.Color.white);
        folderScanPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("EditTemplateDialog.folderScanPanel.border.title"))); // NOI18N

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/carpeta_24.png"))); // NOI18N
        jLabel5.setText(bundle.getString("EditTemplateDialog.jLabel5.text")); // NOI18N

        // The user cannot type here: a mouse press opens a directory chooser through
        // txtPathMousePressed, and the hand cursor signals that the field is clickable.
        txtPath.setEditable(false);
        txtPath.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        txtPath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtPathMousePressed(evt);
            }
        });

        // rbtnPostDelet starts selected, so btnGroupPost has a choice from the start and
        // getPostFileAction returns DELETE unless the user picks the extension change.
        btnGroupPost.add(rbtnPostDelet);
        rbtnPostDelet.setSelected(true);
        rbtnPostDelet.setText(bundle.getString("EditTemplateDialog.rbtnPostDelet.text")); // NOI18N

        btnGroupPost.add(rbtnPostChangeExt);
        rbtnPostChangeExt.setText(bundle.getString("EditTemplateDialog.rbtnPostChangeExt.text")); // NOI18N

        txtPostChangeExt.setText(bundle.getString("EditTemplateDialog.txtPostChangeExt.text")); // NOI18N

        jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel15.setText(bundle.getString("EditTemplateDialog.jLabel15.text_1")); // NOI18N

        chckLookFileName.setText(bundle.getString("EditTemplateDialog.chckLookFileName.text")); // NOI18N
        chckLookFileName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        chckLookFileName.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        chckLookFileName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chckLookFileNameItemStateChanged(evt);
            }
        });

        // Read-only until chckLookFileName is ticked; the checkbox listener switches editability
        // both ways.
        txtLookFileName.setEditable(false);
        txtLookFileName.setText(bundle.getString("EditTemplateDialog.txtLookFileName.text")); // NOI18N

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("EditTemplateDialog.jLabel9.text")); // NOI18N

        txtLookFileExt.setText(bundle.getString("EditTemplateDialog.txtLookFileExt.text")); // NOI18N

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel10.setText(bundle.getString("EditTemplateDialog.jLabel10.text")); // NOI18N

        // Starts ticked, which matches btnSettingsToDecompress starting enabled;
        // chckUnzipItemStateChanged keeps the two in step afterwards.
        chckUnzip.setSelected(true);
        chckUnzip.setText(bundle.getString("EditTemplateDialog.chckUnzip.text")); // NOI18N
        chckUnzip.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chckUnzipItemStateChanged(evt);
            }
        });

        // Opens settingsToDecompressPopupMenu with the two unzip options just below the button.
        btnSettingsToDecompress.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/arrow_down_16.png"))); // NOI18N
        btnSettingsToDecompress.setText(bundle.getString("EditTemplateDialog.btnSettingsToDecompress.text")); // NOI18N
        btnSettingsToDecompress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSettingsToDecompressActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout folderScanPanelLayout = new javax.swing.GroupLayout(folderScanPanel);
        folderScanPanel.setLayout(folderScanPanelLayout);
        folderScanPanelLayout.setHorizontalGroup(
            folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(folderScanPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(chckLookFileName, javax.swing.GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE)
                    .addComponent(jLabel9, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel10, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel15, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addGap(14, 14, 14)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtLookFileExt)
                    .addComponent(txtLookFileName)
                    .addComponent(txtPath)
                    .addGroup(folderScanPanelLayout.createSequentialGroup()
                        .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(folderScanPanelLayout.createSequentialGroup()
                                .addComponent(rbtnPostDelet)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(rbtnPostChangeExt)
                                .addGap(14, 14, 14)
                                .addComponent(txtPostChangeExt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(folderScanPanelLayout.createSequentialGroup()
                                .addComponent(chckUnzip)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnSettingsToDecompress)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(10, 10, 10))
        );
        folderScanPanelLayout.setVerticalGroup(
            folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(folderScanPanelLayout.createSequentialGroup()
                .addGap(8, 8, 8)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtPath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addGap(4, 4, 4)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtLookFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(chckLookFileName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(txtLookFileExt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel10)
                    .addComponent(chckUnzip)
                    .addComponent(btnSettingsToDecompress))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(folderScanPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel15)
                    .addComponent(rbtnPostDelet)
                    .addComponent(rbtnPostChangeExt)
                    .addComponent(txtPostChangeExt, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(14, 14, 14))
        );

        printerTypePanel.setBackground(java.awt.Color.white);
        printerTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("EditTemplateDialog.printerTypePanel.border.title"))); // NOI18N

        btnPrintPrefs.setText(bundle.getString("EditTemplateDialog.btnPrintPrefs.text")); // NOI18N
        btnPrintPrefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintPrefsActionPerformed(evt);
            }
        });

        // Editable, so a printer name that DriverPrinterUtils does not report can still be typed,
        // or shown when setModel restores a stored name.
        cbPrintersDriver.setEditable(true);
        cbPrintersDriver.setMaximumRowCount(25);

        // Read-only with a hand cursor; a mouse press opens a file chooser for the output path.
        txtPrintPath.setEditable(false);
        txtPrintPath.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        txtPrintPath.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtPrintPathMousePressed(evt);
            }
        });

        // Starts ticked. updateComponent enables it only on macOS or Linux; elsewhere the box
        // stays visible with its state frozen.
        chckHardwareAcceleration.setSelected(true);
        chckHardwareAcceleration.setText(bundle.getString("EditTemplateDialog.chckHardwareAcceleration.text_1")); // NOI18N

        lblDriver.setText(bundle.getString("EditTemplateDialog.lblDriver.text")); // NOI18N

        lblIp.setText(bundle.getString("EditTemplateDialog.lblIp.text")); // NOI18N

        lblPrintToFile.setText(bundle.getString("EditTemplateDialog.lblPrintToFile.text")); // NOI18N

        btnIpScanner.setText(bundle.getString("EditTemplateDialog.btnIpScanner.text")); // NOI18N
        btnIpScanner.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnIpScannerActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout printerTypePanelLayout = new javax.swing.GroupLayout(printerTypePanel);
        printerTypePanel.setLayout(printerTypePanelLayout);
        printerTypePanelLayout.setHorizontalGroup(
            printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(printerTypePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(printerTypePanelLayout.createSequentialGroup()
                        .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblDriver)
                            .addComponent(lblIp)
                            .addComponent(lblPrintToFile))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(printerTypePanelLayout.createSequentialGroup()
                                .addComponent(cbPrintersDriver, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(chckHardwareAcceleration))
                            .addComponent(txtPrintPath)
                            .addGroup(printerTypePanelLayout.createSequentialGroup()
                                .addComponent(txtIpPrinter)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnIpScanner))))
                    .addGroup(printerTypePanelLayout.createSequentialGroup()
                        .addComponent(btnPrintPrefs)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(10, 10, 10))
        );
        printerTypePanelLayout.setVerticalGroup(
            printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, printerTypePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cbPrintersDriver, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(chckHardwareAcceleration)
                    .addComponent(lblDriver))
                .addGap(2, 2, 2)
                .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtIpPrinter, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblIp)
                    .addComponent(btnIpScanner))
                .addGap(2, 2, 2)
                .addGroup(printerTypePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtPrintPath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPrintToFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnPrintPrefs)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 15)); // NOI18N
        jLabel1.setText(bundle.getString("EditTemplateDialog.jLabel1.text")); // NOI18N

        jLabel11.setFont(new java.awt.Font("Helvetica Neue", 1, 15)); // NOI18N
        jLabel11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/service_16.png"))); // NOI18N
        jLabel11.setText(bundle.getString("EditTemplateDialog.jLabel11.text")); // NOI18N
        jLabel11.setToolTipText(bundle.getString("EditTemplateDialog.jLabel11.toolTipText")); // NOI18N

        btnTypeService.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        btnTypeService.setForeground(new java.awt.Color(69, 90, 100));
        btnTypeService.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/arrow_down_16.png"))); // NOI18N
        btnTypeService.setText(bundle.getString("EditTemplateDialog.btnTypeService.text")); // NOI18N
        btnTypeService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnTypeServiceActionPerformed(evt);
            }
        });

        lblPrintingMethod.setFont(new java.awt.Font("Helvetica Neue", 1, 15)); // NOI18N
        lblPrintingMethod.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        lblPrintingMethod.setText(bundle.getString("EditTemplateDialog.lblPrintingMethod.text")); // NOI18N

        btnPrinterType.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        btnPrinterType.setForeground(new java.awt.Color(69, 90, 100));
        btnPrinterType.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/arrow_down_16.png"))); // NOI18N
        btnPrinterType.setText(bundle.getString("EditTemplateDialog.btnPrinterType.text")); // NOI18N
        btnPrinterType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrinterTypeActionPerformed(evt);
            }
        });

        btnCsvLabelFormat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/excel_file_24.png"))); // NOI18N
        btnCsvLabelFormat.setText(bundle.getString("EditTemplateDialog.btnCsvLabelFormat.text")); // NOI18N
        btnCsvLabelFormat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCsvLabelFormatActionPerformed(evt);
            }
        });

        pdfSettingsPanel.setBackground(java.awt.Color.white);
        pdfSettingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("EditTemplateDialog.pdfSettingsPanel.border.title"))); // NOI18N

        lblPrintToZaldeTra.setText(bundle.getString("EditTemplateDialog.lblPrintToZaldeTra.text")); // NOI18N
        lblPrintToZaldeTra.setToolTipText(bundle.getString("EditTemplateDialog.lblPrintToZaldeTra.toolTipText")); // NOI18N

        // Not editable (the JComboBox default), unlike cbPrintersDriver; this decides how setModel
        // handles a stored template that is not in the list.
        cbPdfTemplates.setMaximumRowCount(25);

        // Starts ticked, which matches lblPrintToZaldeTra and cbPdfTemplates starting enabled;
        // chckEnablePdfCroppingItemStateChanged keeps them in step.
        chckEnablePdfCropping.setSelected(true);
        chckEnablePdfCropping.setText(bundle.getString("EditTemplateDialog.chckEnablePdfCropping.text")); // NOI18N
        chckEnablePdfCropping.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                chckEnablePdfCroppingItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout pdfSettingsPanelLayout = new javax.swing.GroupLayout(pdfSettingsPanel);
        pdfSettingsPanel.setLayout(pdfSettingsPanelLayout);
        pdfSettingsPanelLayout.setHorizontalGroup(
            pdfSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pdfSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pdfSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pdfSettingsPanelLayout.createSequentialGroup()
                        .addComponent(lblPrintToZaldeTra)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cbPdfTemplates, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(10, 10, 10))
                    .addGroup(pdfSettingsPanelLayout.createSequentialGroup()
                        .addComponent(chckEnablePdfCropping)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            )
        );
        pdfSettingsPanelLayout.setVerticalGroup(
            pdfSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pdfSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chckEnablePdfCropping)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pdfSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPrintToZaldeTra)
                    .addComponent(cbPdfTemplates, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13))
        );

        // Stacks the General tab top to bottom: name, service type, LAN panel, folder panel, CSV
        // button, PDF panel, printer method and printer panel. GroupLayout honours visibility by
        // default, so a section hidden by updateComponent takes no space, though the fixed gaps
        // around it remain.
        javax.swing.GroupLayout generalContainerLayout = new javax.swing.GroupLayout(generalContainer);
        generalContainer.setLayout(generalContainerLayout);
        generalContainerLayout.setHorizontalGroup(
            generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalContainerLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(generalContainerLayout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtName))
                    .addComponent(printerTypePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(lanSharePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(folderScanPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(pdfSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(generalContainerLayout.createSequentialGroup()
                        .addGroup(generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(generalContainerLayout.createSequentialGroup()
                                .addComponent(lblPrintingMethod, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnPrinterType))
                            .addComponent(btnCsvLabelFormat)
                            .addGroup(generalContainerLayout.createSequentialGroup()
                                .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnTypeService)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                )
        );
        generalContainerLayout.setVerticalGroup(
            generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalContainerLayout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(14, 14, 14)
                .addGroup(generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(btnTypeService))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lanSharePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addComponent(folderScanPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addComponent(btnCsvLabelFormat)
                .addGap(14, 14, 14)
                .addComponent(pdfSettingsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(14, 14, 14)
                .addGroup(generalContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblPrintingMethod)
                    .addComponent(btnPrinterType))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printerTypePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(526, Short.MAX_VALUE))
        );

        // The whole General container scrolls as one view; initTabs sets its scroll step and
        // formWindowOpened resets its position.
        generalScroll.setViewportView(generalContainer);

        tabbedPane.addTab(bundle.getString("EditTemplateDialog.generalScroll.TabConstraints.tabTitle"), generalScroll); // NOI18N

        getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);
        tabbedPane.getAccessibleContext().setAccessibleName(bundle.getString("EditTemplateDialog.tabbedPane.AccessibleContext.accessibleName")); // NOI18N

        buttonPanel.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));

        btnCancel.setText(bundle.getString("EditTemplateDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnSave.setText(bundle.getString("EditTemplateDialog.btnSave.text")); // NOI18N
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        // Starts disabled. Only edit() enables it, so a dialog opened for a new service cannot
        // delete anything.
        btnDelete.setForeground(new java.awt.Color(153, 0, 0));
        btnDelete.setText(bundle.getString("EditTemplateDialog.btnDelete.text")); // NOI18N
        btnDelete.setEnabled(false);
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnDelete)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 666, Short.MAX_VALUE)
                .addComponent(btnSave)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnSave)
                    .addComponent(btnDelete))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        // Sets a fixed starting size; showDialog then centres the window relative to the given
        // component.
        setBounds(0, 0, 987, 750);
    }

    /**
     * Gives five text fields HintTextFieldUI placeholders that show sample input while a field is
     * empty. It must run after initComponents, because it replaces the UI of fields created there.
     */
    private void initHintTexts() {
        txtName.setUI(new HintTextFieldUI("My Service"));
        txtPath.setUI(new HintTextFieldUI("/Users/MyUser/Downloads/2x1/"));
        txtLookFileName.setUI(new HintTextFieldUI("label -Delivery OR -\"Click and Collect\""));
        txtIpPrinter.setUI(new HintTextFieldUI("192.168.1.10"));
        txtPrintPath.setUI(new HintTextFieldUI("/Users/MyUser/Documents/output.prn"));
    }

    /**
     * Sets a 16-pixel scroll step for the long General tab, then appends the five colleague panels
     * in this order. The tab titles come from Lang instead of the resource bundle.
     */
    private void initTabs() {

        generalScroll.getVerticalScrollBar().setUnitIncrement(16);
        tabbedPane.addTab(Lang.get("tabs.prefix_suffix"), prefixSuffixPanel);
        tabbedPane.addTab(Lang.get("tabs.replacements"), replacementsPanel);
        tabbedPane.addTab(Lang.get("tabs.form"), textInyectionPanel);
        tabbedPane.addTab(Lang.get("tabs.pythonScriptPanel"), pythonScriptPanel);
        tabbedPane.addTab(Lang.get("tabs.advanced"), advancedPanel);
    }

    /**
     * Rebuilds the PDF template list from ZaldeTraUtils.getTemplates, storing each entry as the
     * text "nombre : uuid". commitChanges saves that same text into model.printerPdf, and setModel
     * later tries to select it. For example, a template named Label with uuid 42 appears, and is
     * saved, as "Label : 42". Adding to an empty combo selects the first entry.
     */
    private void loadPdfTemplates() {
        cbPdfTemplates.removeAllItems();
        List<PdfTemplate> list = ZaldeTraUtils.getTemplates();
        for (PdfTemplate it: list)
            cbPdfTemplates.addItem(it.nombre + " : " + it.uuid);
    }

    /**
     * Derives every section's visibility from the current menu-item selection, so it must run
     * after each type change; every type handler ends by calling it.
     */
    private void updateComponent() {
        lanSharePanel.setVisible(rbmiLanShared.isSelected());
        // The folder section appears for any of the four scanning modes, the CSV button only for
        // CSV, and the PDF section only for PDF. Choosing PDF, for example, shows the folder and
        // PDF sections and hides the LAN section and the CSV button.
        folderScanPanel.setVisible(isFileScanSelected());
        btnCsvLabelFormat.setVisible(rbmiCsv.isSelected());
        pdfSettingsPanel.setVisible(rbmiPdf.isSelected());

        // Refreshes the listen port and the local address on every call. The port text is what
        // commitChanges stores, so it always reflects AppData at the time of the last type change.
        txtListenPort.setText(String.valueOf(AppData.get().webPrintPort));
        lblListenIp.setText(NetUtil.getPrimaryIpAddress());

        // The printer panel appears only once a method is chosen. Inside it, only the row for the
        // chosen method is visible, while btnPrintPrefs shows for all three methods.
        printerTypePanel.setVisible(isPrinterSelected());
        lblDriver.setVisible(rbmiDriverPrinter.isSelected());
        cbPrintersDriver.setVisible(rbmiDriverPrinter.isSelected());
        chckHardwareAcceleration.setVisible(rbmiDriverPrinter.isSelected());
        // Visible for driver printing on every OS but enabled only on macOS or Linux;
        // commitChanges stores its ticked state either way.
        chckHardwareAcceleration.setEnabled(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX);

        lblIp.setVisible(rbmiIpPrinter.isSelected());
        txtIpPrinter.setVisible(rbmiIpPrinter.isSelected());
        btnIpScanner.setVisible(rbmiIpPrinter.isSelected());

        lblPrintToFile.setVisible(rbmiPrintToFile.isSelected());
        txtPrintPath.setVisible(rbmiPrintToFile.isSelected());
    }

    /**
     * True for the four modes that watch a folder; false for LAN share and before any service type
     * is chosen.
     */
    private boolean isFileScanSelected() {
        return rbmiRaw.isSelected() || rbmiPdf.isSelected() || rbmiImg.isSelected() || rbmiCsv.isSelected();
    }

    /**
     * True once any of the three printer methods is chosen; it gates the whole printer panel.
     */
    private boolean isPrinterSelected() {
        return rbmiDriverPrinter.isSelected() || rbmiIpPrinter.isSelected() || rbmiPrintToFile.isSelected();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so at most one widget is
     * marked (two when the extensions clash). Clearing first removes markers left by an earlier
     * attempt or by a panel.
     */
    private boolean isInputValid() {
        errorProvider.clear();

        // An empty name fails for every service type, before the type itself is looked at.
        if (txtName.getText().isEmpty()) {
            errorProvider.setError(txtName, Lang.get("validation.required"));
            return false;
        }

        // The folder path and the watched extensions are required only for the scanning modes; a
        // LAN-share service skips this whole block.
        if (isFileScanSelected()) {
            if (txtPath.getText().isEmpty()) {
                errorProvider.setError(txtPath, Lang.get("validation.required"));
                return false;
            }

            if (txtLookFileExt.getText().isEmpty()) {
                errorProvider.setError(txtLookFileExt, Lang.get("validation.required"));
                return false;
            }

            // The file-name filter is required only while its checkbox is ticked; otherwise an
            // empty filter is accepted.
            if (chckLookFileName.isSelected()) {
                if (txtLookFileName.getText().isEmpty()) {
                    errorProvider.setError(txtLookFileName, Lang.get("validation.required"));
                    return false;
                }
            }

            if (rbtnPostChangeExt.isSelected()) {
                if (txtPostChangeExt.getText().isEmpty()) {
                    errorProvider.setError(txtPostChangeExt, Lang.get("validation.required"));
                    return false;
                }

                // Rejects a new extension that appears inside the watched list as a plain
                // substring. With a watched list of "pdf,zip", the value "pdf" fails, as does
                // "df", while "done" passes. Both fields get the message.
                if (txtLookFileExt.getText().contains(txtPostChangeExt.getText())) {
                    errorProvider.setError(txtLookFileExt, Lang.get("validation.extension.duplicateNotAllowed"));
                    errorProvider.setError(txtPostChangeExt, Lang.get("validation.extension.duplicateNotAllowed"));
                    return false;
                }
            }

            // Label.csv
            if (rbmiCsv.isSelected()) {
                // CSV mode needs fileConfigurator and formatUid on the model. commitChanges does
                // not write them, so they must already be on the object this dialog holds, which
                // btnCsvLabelFormat passes to CsvLabelDialog. A new service whose model is still
                // null fails here.
                if (model == null || Strings.isEmpty(model.fileConfigurator) || Strings.isEmpty(model.formatUid)) {
                    errorProvider.setError(btnCsvLabelFormat, Lang.get("validation.required"));
                    return false;
                }
            }
        } else if (!rbmiLanShared.isSelected()) {
            errorProvider.setError(btnTypeService, Lang.get("validation.required"));
            return false;
        }

        // The printer checks run for every service type, LAN share included, and each one applies
        // only to its own method. With no method chosen, none of the three checks runs.
        if (rbmiDriverPrinter.isSelected()) {
            // Because the combo is editable, a typed name counts as a selection; null means
            // nothing was picked or typed.
            if (cbPrintersDriver.getSelectedItem() == null) {
                errorProvider.setError(cbPrintersDriver, Lang.get("validation.required"));
                return false;
            }
        }

        if (rbmiIpPrinter.isSelected()) {
            if (txtIpPrinter.getText().isEmpty()) {
                errorProvider.setError(txtIpPrinter, Lang.get("validation.required"));
                return false;
            }
        }

        if (rbmiPrintToFile.isSelected()) {
            if (txtPrintPath.getText().isEmpty()) {
                errorProvider.setError(txtPrintPath, Lang.get("validation.required"));
                return false;
            }
        }

        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="Events">
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
        // A failed validation returns with the marker shown and the dialog still open.
        // commitChanges writes the form into the model before dao.save, and resultOk is set before
        // dispose so it is in place when showDialog's setVisible returns. Any exception from the
        // commit or the save is shown, leaving the dialog open and resultOk false.
        try {
            // Validation
            if (!isInputValid()) return;

            // Save service
            T2bTemplate.dao.save(commitChanges());

            // Terminamos
            resultOk = true;
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_btnSaveActionPerformed

    /**
     * Runs when the window is first shown, after any setModel or edit call. A null model gives the
     * create title; otherwise the title is the edit text plus the model's name. The General tab is
     * scrolled back to its top.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // Title
        String title = model == null? Lang.get("create_service") : Lang.get("edit_service") + ": " + model.name;
        setTitle(title);
        generalScroll.getVerticalScrollBar().setValue(0);
    }//GEN-LAST:event_formWindowOpened

    /**
     * Only closes the dialog. The model may still hold form values if the printer-preferences or
     * CSV button committed them earlier.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        resultOk = false;
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Commits the form into the model before deleting, so dao.delete receives the edited object.
     * An exception is shown and keeps the dialog open.
     */
    private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeleteActionPerformed
        try {
            T2bTemplate.dao.delete(commitChanges());
            resultOk = true;
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_btnDeleteActionPerformed

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed

    }//GEN-LAST:event_formWindowClosed

    /**
     * Starts the directory chooser at the current path; a null result leaves the field unchanged.
     */
    private void txtPathMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtPathMousePressed
        File dir = FileManager.chooserDirectory(this, txtPath.getText());
        if (dir != null)
            txtPath.setText(dir.toString());
    }//GEN-LAST:event_txtPathMousePressed

    /**
     * Reacts to SELECTED and DESELECTED so the filter is editable exactly while the box is ticked.
     * The setSelected call in setModel triggers this too, but only when the value actually
     * changes.
     */
    private void chckLookFileNameItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chckLookFileNameItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED)
            txtLookFileName.setEditable(true);
        else if (evt.getStateChange() == ItemEvent.DESELECTED)
            txtLookFileName.setEditable(false);
    }//GEN-LAST:event_chckLookFileNameItemStateChanged

    /**
     * Reads the checkbox's current state instead of the event type, so the decompression-options
     * button follows the box either way.
     */
    private void chckUnzipItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chckUnzipItemStateChanged
        btnSettingsToDecompress.setEnabled(chckUnzip.isSelected());
    }//GEN-LAST:event_chckUnzipItemStateChanged

    /**
     * Commits the form first so PrinterPreferencesDialog works on the current model object. This
     * writes into the model even if this dialog is cancelled later.
     */
    private void btnPrintPrefsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrintPrefsActionPerformed
        MainFrame frame = MainFrame.getInstance();
        PrinterPreferencesDialog dlg = new PrinterPreferencesDialog(frame, true);
        dlg.setModel(commitChanges()); // We have to save the last changes
        if (dlg.showDialog(getRootPane())) {

        }
    }//GEN-LAST:event_btnPrintPrefsActionPerformed

    /**
     * Same pattern as the folder path, but it picks a single file and anchors the chooser on the
     * root pane.
     */
    private void txtPrintPathMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtPrintPathMousePressed
        File file = FileManager.chooserFile(getRootPane(), txtPrintPath.getText());
        if (file != null)
            txtPrintPath.setText(file.toString());
    }//GEN-LAST:event_txtPrintPathMousePressed

    /**
     * Shows the service-type popup just below the pressed button, whose height sets the vertical
     * offset.
     */
    private void btnTypeServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnTypeServiceActionPerformed
        Component c = (Component) evt.getSource();
        popupMenuServiceType.show(c, 0, c.getHeight());
    }//GEN-LAST:event_btnTypeServiceActionPerformed

    private void btnPrinterTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPrinterTypeActionPerformed
        Component c = (Component) evt.getSource();
        popupMenuPrinterType.show(c, 0, c.getHeight());
    }//GEN-LAST:event_btnPrinterTypeActionPerformed

    /**
     * Ignores the DESELECTED event that the group fires for the item losing selection, so each
     * switch updates the form once. It copies the item's label onto btnTypeService and replaces
     * the watched extensions with the RAW defaults, discarding anything typed. setModel depends on
     * this order when it restores lookFileExt.
     */
    private void rbmiRawItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiRawItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnTypeService.setText(btn.getText());

            txtLookFileExt.setText(T2bTemplate.FilePrintMode.RAW.joinExtensions());
            // Keeps the extension chip popup in step with the text just replaced.
            popupMenuExt.setChips(txtLookFileExt.getText());
            updateComponent();
        }
    }//GEN-LAST:event_rbmiRawItemStateChanged

    private void rbmiPdfItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiPdfItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnTypeService.setText(btn.getText());

            // Same as the RAW handler, with the PDF defaults; updateComponent then also shows the
            // PDF section.
            txtLookFileExt.setText(T2bTemplate.FilePrintMode.PDF.joinExtensions());
            popupMenuExt.setChips(txtLookFileExt.getText());
            updateComponent();
        }
    }//GEN-LAST:event_rbmiPdfItemStateChanged

    private void rbmiImgItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiImgItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnTypeService.setText(btn.getText());

            // Same as the RAW handler, with the IMAGE defaults.
            txtLookFileExt.setText(T2bTemplate.FilePrintMode.IMAGE.joinExtensions());
            popupMenuExt.setChips(txtLookFileExt.getText());
            updateComponent();
        }
    }//GEN-LAST:event_rbmiImgItemStateChanged

    private void rbmiCsvItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiCsvItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnTypeService.setText(btn.getText());

            // Same as the RAW handler, with the CSV defaults; updateComponent then also shows the
            // CSV button.
            txtLookFileExt.setText(T2bTemplate.FilePrintMode.CSV.joinExtensions());
            popupMenuExt.setChips(txtLookFileExt.getText());
            updateComponent();
        }
    }//GEN-LAST:event_rbmiCsvItemStateChanged

    /**
     * Changes only the button label and visibility, leaving the folder fields as they were. Those
     * fields stay hidden but are still committed, so switching back to a scanning mode restores
     * nothing except the new default extensions.
     */
    private void rbmiLanSharedItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiLanSharedItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnTypeService.setText(btn.getText());

            updateComponent();
        }
    }//GEN-LAST:event_rbmiLanSharedItemStateChanged

    /**
     * The three printer handlers only relabel btnPrinterType and refresh visibility; the field
     * values of the other methods are kept and still committed.
     */
    private void rbmiDriverPrinterItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiDriverPrinterItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnPrinterType.setText(btn.getText());

            updateComponent();
        }
    }//GEN-LAST:event_rbmiDriverPrinterItemStateChanged

    private void rbmiIpPrinterItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiIpPrinterItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnPrinterType.setText(btn.getText());

            updateComponent();
        }
    }//GEN-LAST:event_rbmiIpPrinterItemStateChanged

    private void rbmiPrintToFileItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbmiPrintToFileItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AbstractButton btn = (AbstractButton) evt.getSource();
            btnPrinterType.setText(btn.getText());

            updateComponent();
        }
    }//GEN-LAST:event_rbmiPrintToFileItemStateChanged

    /**
     * Titles CsvLabelDialog after the button text and commits first, so the sub-dialog receives
     * the current model, which is the object whose fileConfigurator and formatUid isInputValid
     * checks for CSV mode.
     */
    private void btnCsvLabelFormatActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCsvLabelFormatActionPerformed
        MainFrame frame = MainFrame.getInstance();
        CsvLabelDialog dlg = new CsvLabelDialog(frame, true);
        dlg.setTitle(btnCsvLabelFormat.getText());
        dlg.setModel(commitChanges()); // We have to save the last changes
        if (dlg.showDialog(frame)) {

        }
    }//GEN-LAST:event_btnCsvLabelFormatActionPerformed

    /**
     * Copies the address only when the scanner dialog returns true and the selected address is
     * non-empty; otherwise the field keeps its text.
     */
    private void btnIpScannerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIpScannerActionPerformed
        MainFrame frame = MainFrame.getInstance();
        IpScannerDialog dlg = new IpScannerDialog(frame, true);
        if (dlg.showDialog(frame)) {
            if (Strings.isNotEmpty(dlg.getIpAddressSelected()))
                txtIpPrinter.setText(dlg.getIpAddressSelected());
        }
    }//GEN-LAST:event_btnIpScannerActionPerformed

    /**
     * Shows the two unzip options just below their button; their states are read only by
     * commitChanges.
     */
    private void btnSettingsToDecompressActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSettingsToDecompressActionPerformed
        settingsToDecompressPopupMenu.show(btnSettingsToDecompress, 0, btnSettingsToDecompress.getHeight());
    }//GEN-LAST:event_btnSettingsToDecompressActionPerformed

    /**
     * Enables or disables the template label and combo together with the cropping box, on both
     * ticking and unticking.
     */
    private void chckEnablePdfCroppingItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chckEnablePdfCroppingItemStateChanged
        lblPrintToZaldeTra.setEnabled(chckEnablePdfCropping.isSelected());
        cbPdfTemplates.setEnabled(chckEnablePdfCropping.isSelected());
    }//GEN-LAST:event_chckEnablePdfCroppingItemStateChanged
    // </editor-fold>

    public boolean showDialog(Component component) {
        // Resets resultOk so an earlier run cannot leak through, centres the window on the
        // component, then blocks in setVisible because the dialog is modal. It returns true only
        // after a save or delete has completed.
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    /**
     * Fills the widgets from the template and keeps the reference for later commits. The order
     * matters: selecting a service type fires its handler, which overwrites txtLookFileExt with
     * defaults, so the stored lookFileExt is written afterwards and wins. Selecting an item that
     * is already selected fires no event. model must not be null.
     */
    public void setModel(T2bTemplate model) {
        this.model = model;

        // General
        txtName.setText(model.name);
        // LAN share skips the print-mode switch. Otherwise filePrintMode must be set, because a
        // switch on a null enum throws NullPointerException.
        if (model.serviceType == T2bTemplate.ServiceType.lanShare)
            rbmiLanShared.setSelected(true);
        else {
            switch (model.filePrintMode) {
                case RAW: rbmiRaw.setSelected(true); break;
                case IMAGE: rbmiImg.setSelected(true); break;
                case PDF: rbmiPdf.setSelected(true); break;
                case CSV: rbmiCsv.setSelected(true); break;
            }
        }
        txtPath.setText(model.path);
        txtLookFileExt.setText(model.lookFileExt);
        // Setting the checkbox fires its listener when the value changes, so the filter field's
        // editability follows the stored flag before its text is set.
        chckLookFileName.setSelected(model.isLookFileName);
        txtLookFileName.setText(model.lookFileName);
        chckUnzip.setSelected(model.isUnzip);
        chckMenuRemoveResiduesTheZip.setSelected(model.removeResiduesTheZip);
        chckMenuExtractInTheSameFolder.setSelected(model.isUnzipToSameFolder);
        txtPostChangeExt.setText(model.postChangeExt);
        setPostFileAction(model.postFileAction);
        // Because the combo is not editable, a stored value that is no longer in the list leaves
        // the selection unchanged, which is the first loaded template if any exist.
        cbPdfTemplates.setSelectedItem(model.printerPdf);
        chckEnablePdfCropping.setSelected(model.shouldCropPdf);
        // Each selection fires the matching printer handler, which relabels btnPrinterType and
        // runs updateComponent. A stored -1 selects nothing and leaves the printer section hidden.
        setPrinterType(model.printerType);
        // The editable combo shows any stored name, even one not in the list filled by
        // DriverPrinterUtils.
        cbPrintersDriver.setSelectedItem(model.printerName);
        txtIpPrinter.setText(model.printerUid);
        txtPrintPath.setText(model.printerPath);
        chckHardwareAcceleration.setSelected(model.isHardwareAcceleration);

        // The panels reload after the main fields, once this.model has been assigned, so any panel
        // that reads getModel sees the new template.
        prefixSuffixPanel.reloadColleague();
        replacementsPanel.reloadColleague();
        textInyectionPanel.reloadColleague();
        pythonScriptPanel.reloadColleague();
        advancedPanel.reloadColleague();
    }

    /**
     * Writes every widget into the model, creating a new T2bTemplate when none was set, and
     * returns that same instance. It is called by save, delete, both sub-dialog buttons and
     * commitModel from the panels. Fields of hidden sections are written too, so a LAN-share
     * service still carries the folder and printer values.
     */
    public T2bTemplate commitChanges() {
        if (model == null)
            model = new T2bTemplate();

        // General
        model.name = txtName.getText();
        // When no service item is selected, the type becomes fileScan and filePrintMode keeps its
        // earlier value; isInputValid rejects that state before any save.
        if (rbmiLanShared.isSelected())
            model.serviceType = T2bTemplate.ServiceType.lanShare;
        else {
            model.serviceType = T2bTemplate.ServiceType.fileScan;
            if (rbmiRaw.isSelected())
                model.filePrintMode = T2bTemplate.FilePrintMode.RAW;
            else if (rbmiImg.isSelected())
                model.filePrintMode = T2bTemplate.FilePrintMode.IMAGE;
            else if (rbmiPdf.isSelected())
                model.filePrintMode = T2bTemplate.FilePrintMode.PDF;
            else if (rbmiCsv.isSelected())
                model.filePrintMode = T2bTemplate.FilePrintMode.CSV;
        }
        // Stores the port shown by updateComponent, which comes from AppData and is not edited in
        // this dialog.
        model.listenPort = Convert.toInt(txtListenPort.getText());
        model.path = txtPath.getText();
        model.lookFileExt = txtLookFileExt.getText();
        model.isLookFileName = chckLookFileName.isSelected();
        model.lookFileName = txtLookFileName.getText();
        model.isUnzip = chckUnzip.isSelected();
        model.removeResiduesTheZip = chckMenuRemoveResiduesTheZip.isSelected();
        model.isUnzipToSameFolder = chckMenuExtractInTheSameFolder.isSelected();
        model.postChangeExt = txtPostChangeExt.getText();
        model.postFileAction = getPostFileAction();
        model.shouldCropPdf = chckEnablePdfCropping.isSelected();
        // Saves the combo's display text, in the "nombre : uuid" form built by loadPdfTemplates,
        // which is what setModel later matches against.
        model.printerPdf = Convert.toString(cbPdfTemplates.getSelectedItem());
        model.printerType = getPrinterType();
        model.printerName = Convert.toString(cbPrintersDriver.getSelectedItem());
        model.printerUid = txtIpPrinter.getText();
        model.printerPath = txtPrintPath.getText();
        model.isHardwareAcceleration = chckHardwareAcceleration.isSelected();

        // Colleagues
        prefixSuffixPanel.commitColleague();
        replacementsPanel.commitColleague();
        textInyectionPanel.commitColleague();
        pythonScriptPanel.commitColleague();
        advancedPanel.commitColleague();

        return model;
    }

    // 0 = delete the file, 1 = change its extension
    private int getPostFileAction() {
        if (rbtnPostDelet.isSelected())
            return T2bTemplate.PostFileAction.DELETE;
        else if (rbtnPostChangeExt.isSelected())
            return T2bTemplate.PostFileAction.CHANGE_EXT;
        return -1;
    }

    /**
     * Any other value leaves the current choice, which is DELETE in a freshly built dialog.
     */
    private void setPostFileAction(int opt) {
        if (opt == T2bTemplate.PostFileAction.DELETE)
            rbtnPostDelet.setSelected(true);
        else if (opt == T2bTemplate.PostFileAction.CHANGE_EXT)
            rbtnPostChangeExt.setSelected(true);
    }

    // 0 = driver printer, 1 = IP printer, 3 = print to file
    private int getPrinterType() {
        // Returns -1 when no method is chosen, for example for a LAN-share service saved without a
        // printer. setPrinterType(-1) then selects nothing when that template is reloaded.
        if (rbmiDriverPrinter.isSelected())
            return T2bTemplate.PrinterType.DRIVER;
        else if (rbmiIpPrinter.isSelected())
            return T2bTemplate.PrinterType.NETWORK;
        else if (rbmiPrintToFile.isSelected())
            return T2bTemplate.PrinterType.FILE;

        return -1;
    }

    /**
     * Uses the same constants as getPrinterType, so a stored type reloads as the same menu item.
     * Each selection triggers its handler, which updates the button text and the visible printer
     * fields.
     */
    private void setPrinterType(int opt) {
        if (opt == T2bTemplate.PrinterType.DRIVER)
            rbmiDriverPrinter.setSelected(true);
        else if (opt == T2bTemplate.PrinterType.NETWORK)
            rbmiIpPrinter.setSelected(true);
        else if (opt == T2bTemplate.PrinterType.FILE)
            rbmiPrintToFile.setSelected(true);
    }

    // EDITOR
    public void edit(T2bTemplate model) {
        // Loads the template like setModel and also enables Delete. Callers that create a new
        // service skip this and leave Delete disabled.
        setModel(model);
        btnDelete.setEnabled(true);
    }

    // <editor-fold defaultstate="collapsed" desc="Mediator">
    @Override
    public void commitModel() {
        // Lets a tab panel flush the whole form into the model; it also creates the model when
        // none exists.
        commitChanges();
    }

    @Override
    public void setError(JComponent component, String message) {
        // Lets the panels mark their own widgets through the same ErrorProvider that isInputValid
        // uses.
        errorProvider.setError(component, message);
    }

    @Override
    public void clearErrors() {
        // Also removes markers set by isInputValid, since both share one ErrorProvider.
        errorProvider.clear();
    }

    @Override
    public Object getModel() {
        // Returns null before setModel or a first commitChanges; after that it returns the same
        // instance commitChanges returns.
        return this.model;
    }
    // </editor-fold>

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnCsvLabelFormat;
    private javax.swing.JButton btnDelete;
    private javax.swing.ButtonGroup btnGroupPost;
    private javax.swing.ButtonGroup btnGroupPrinterType;
    private javax.swing.ButtonGroup btnGroupServiceType;
    private javax.swing.JButton btnIpScanner;
    private javax.swing.JButton btnPrintPrefs;
    private javax.swing.JButton btnPrinterType;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnSettingsToDecompress;
    private javax.swing.JButton btnTypeService;
    private javax.swing.JPanel buttonPanel;
    /**
     * Holds "nombre : uuid" strings, so the stored printerPdf value is compared against display
     * text.
     */
    private javax.swing.JComboBox<String> cbPdfTemplates;
    /**
     * Declared without a type parameter; its items come from DriverPrinterUtils.fill, or are typed
     * by the user because the combo is editable.
     */
    private javax.swing.JComboBox cbPrintersDriver;
    private javax.swing.JCheckBox chckEnablePdfCropping;
    private javax.swing.JCheckBox chckHardwareAcceleration;
    private javax.swing.JCheckBox chckLookFileName;
    private javax.swing.JCheckBoxMenuItem chckMenuExtractInTheSameFolder;
    private javax.swing.JCheckBoxMenuItem chckMenuRemoveResiduesTheZip;
    private javax.swing.JCheckBox chckUnzip;
    private javax.swing.JPanel folderScanPanel;
    private javax.swing.JPanel generalContainer;
    private javax.swing.JScrollPane generalScroll;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JPanel lanSharePanel;
    private javax.swing.JLabel lblDriver;
    private javax.swing.JLabel lblIp;
    private javax.swing.JLabel lblListenIp;
    private javax.swing.JLabel lblListenPort;
    private javax.swing.JLabel lblPrintToFile;
    private javax.swing.JLabel lblPrintToZaldeTra;
    private javax.swing.JLabel lblPrintingMethod;
    private javax.swing.JPanel pdfSettingsPanel;
    private javax.swing.JPopupMenu popupMenuPrinterType;
    private javax.swing.JPopupMenu popupMenuServiceType;
    private javax.swing.JPanel printerTypePanel;
    private javax.swing.JRadioButtonMenuItem rbmiCsv;
    private javax.swing.JRadioButtonMenuItem rbmiDriverPrinter;
    private javax.swing.JRadioButtonMenuItem rbmiImg;
    private javax.swing.JRadioButtonMenuItem rbmiIpPrinter;
    private javax.swing.JRadioButtonMenuItem rbmiLanShared;
    private javax.swing.JRadioButtonMenuItem rbmiPdf;
    private javax.swing.JRadioButtonMenuItem rbmiPrintToFile;
    private javax.swing.JRadioButtonMenuItem rbmiRaw;
    private javax.swing.JRadioButton rbtnPostChangeExt;
    private javax.swing.JRadioButton rbtnPostDelet;
    private javax.swing.JPopupMenu settingsToDecompressPopupMenu;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTextField txtIpPrinter;
    /**
     * A read-only text pane inside jScrollPane7 that shows the port; commitChanges parses its text
     * back to an int.
     */
    private javax.swing.JTextPane txtListenPort;
    private javax.swing.JTextField txtLookFileExt;
    private javax.swing.JTextField txtLookFileName;
    private javax.swing.JTextField txtName;
    private javax.swing.JTextField txtPath;
    private javax.swing.JTextField txtPostChangeExt;
    private javax.swing.JTextField txtPrintPath;
    // End of variables declaration//GEN-END:variables

}
