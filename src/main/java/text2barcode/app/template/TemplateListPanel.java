/*
 * Swing panel that shows the saved barcode templates, lets the user start and stop the
 * file-watcher service, and displays a colored log. Each refresh goes through updateComponent,
 * which is triggered by the events registered in the constructor and after dialogs that change
 * data. updateComponent sets the license-dependent menu icons, enables the start and stop buttons
 * from the service state, and reloads the list from the DAO. The reload refills both the visible
 * list model and the service's shared templates list. That shared list is then read by the
 * free-tier limit check and by the set-printer-for-all action. The menus open dialogs for
 * creating, importing, exporting and editing templates; file import and export are gated by
 * LicenseManager.canTry().
 */
package text2barcode.app.template;

import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.TrayIcon;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;

import juno.util.Strings;

import text2barcode.Dock;
import text2barcode.app.MainFrame;
import text2barcode.app.TabPanel;
import text2barcode.app.commons.RoundedBorder;
import text2barcode.app.log.T2bLog;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;
import text2barcode.service.FileWatcherError;
import text2barcode.service.FileWatcherService;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Tab panel whose updateComponent is the single refresh entry point. It runs on template-update,
 * services-started and services-stopped events, and after dialogs that report a change.
 */
public class TemplateListPanel extends JPanel implements TabPanel {

    /**
     * Shared service singleton. Its templates list is cleared and refilled here on every reload,
     * so other users of the service see the same list this panel shows.
     */
    private final FileWatcherService services = FileWatcherService.getInstance();
    /**
     * Backing model for listView. After a reload it holds the same template objects, in the same
     * order, as services.templates.
     */
    private final DefaultListModel<T2bTemplate> listModel = new DefaultListModel<>();

    /**
     * initComponents must run first because every GUI field is null until it does. The model and
     * renderer are installed before registerReceivers, so an event that arrives early finds the
     * list wired. The constructor does not load the list; templates appear only at the first
     * updateComponent call.
     */
    public TemplateListPanel() {
        initComponents();
        // Outer white matte border of 6 px top, 8 px left and right and 2 px bottom around a
        // RoundedBorder built with 20, wrapped around the log pane's scroll pane.
        jScrollPane2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(6, 8, 2, 8, Color.white),
                new RoundedBorder(20)));
        listView.setModel(listModel);
        listView.setCellRenderer(new TemplateListItem());
        registerReceivers();
    }

    /**
     * Each subscription stays registered for the life of the Events registry. Three of them simply
     * rerun updateComponent, so the buttons and list follow the service state without the start
     * and stop handlers touching the buttons themselves.
     */
    private void registerReceivers() {
        Log.d("TemplateListPanel.registerReceivers");
        Events.registerTemplateUpdate(v -> updateComponent());
        Events.registerError(evt -> {
            FileWatcherError e = evt.getValue();
            e.printStackTrace();
            // Errors without stopService are only printed to stderr. With the flag set, the
            // service is stopped and the error title and message are shown as a tray notification.
            if (e.stopService) {
                services.stop();
                Dock.get().displayMessage(e.title, e.getMessage(), TrayIcon.MessageType.ERROR);
            }
        });
        Events.registerServicesStarted(evt -> updateComponent());
        Events.registerServicesStoped(evt -> updateComponent());
        // Each log entry is appended to txtLog in its own color. The double-click viewer shares
        // this document, so new entries also show up there while it is open.
        T2bLog.addListener(evt -> {
            T2bLog log = evt.getValue();
            T2bLog.appendToPane(txtLog, log.toString(), log.getColor());
        });
    }

    /**
     * Order: icons from the license state, then the button states from the current isRunning
     * value, then the list reload, which can show an error dialog on failure.
     */
    @Override
    public void updateComponent() {
        Log.d("TemplateListPanel.updateComponent");
        // The license state is read once per refresh and passed down, so both menu icons use the
        // same answer.
        boolean canTry = LicenseManager.get().canTry();
        updateTemplateIcons(canTry);
        toggleServiceButtons(services.isRunning());
        updateList();
    }

    /**
     * Update icons for template actions based on the license status.
     *
     * @param canTry whether PRO features are available
     */
    private void updateTemplateIcons(boolean canTry) {
        // icon to display locked features for FREE access
        final ImageIcon proIcon = new ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"));
        // template file import icon
        menuItemImportTemplateFile.setIcon(canTry ? null : proIcon);
        // old version import is enabled only if the old database file exists
        menuItemImportOldVersion.setEnabled(T2bTemplate.getOldDataBaseFile().exists());
        // Export carries the same PRO marker as file import. Both action handlers check canTry
        // again before opening a dialog, so the icon is only a visual cue.
        exportTemplates.setIcon(canTry ? null : proIcon);
    }

    /**
     * Toggle the state of the start and stop service buttons.
     *
     * @param isRunning whether the service is running or not
     */
    private void toggleServiceButtons(boolean isRunning) {
        // start button only while stopped
        btnStart.setEnabled(!isRunning);
        // stop button only while running
        btnStop.setEnabled(isRunning);
    }

    /**
     * Throws any DAO failure to updateList. dao.all() runs before anything is cleared, so if it
     * throws, services.templates and the list model keep their previous contents.
     */
    private void updateListOrFaild() throws Exception {
        Log.d("TemplateListPanel.updateListOrFaild");
        List<T2bTemplate> objects = T2bTemplate.dao.all();
        // The list is reversed in place, so both the display and services.templates show the DAO
        // order backwards. For example, DAO [A, B, C] is displayed as C, B, A.
        Collections.reverse(objects);
        // The list is cleared and refilled rather than replaced, so the service keeps the same
        // list instance and anything holding a reference to it sees the new contents.
        services.templates.clear();
        services.templates.addAll(objects);
        listModel.clear();
        for (T2bTemplate model : objects) {
            listModel.addElement(model);
        }
        // The emptiness check runs after the refill. When no templates exist, the scroll pane's
        // viewport shows emptyPanel and its help text instead of the list; listView comes back as
        // soon as one template exists.
        if (listModel.isEmpty()) {
            listViewScrollPanel.setViewportView(emptyPanel);
        } else {
            listViewScrollPanel.setViewportView(listView);
        }
    }

    /**
     * Sets a wait cursor while reloading. On failure the cursor is reset in catch and again in
     * finally, both with the same default cursor, and the exception is shown as an error dialog
     * instead of propagating.
     */
    private void updateList() {
        try {
            mostrarProgrDialog();
            updateListOrFaild();
        } catch (Exception e) {
            ocultarProgrDialog();
            SwingUtil.showError(this, e);
        } finally {
            ocultarProgrDialog();
        }
    }

    /**
     * Display the printer selection dialog
     *
     * @param list list of templates
     * @return true if a printer was selected and applied to the templates
     */
    boolean setDefaultPrinter(List<T2bTemplate> list) {
        // Returns true only when OK was pressed with a non-empty printer name, after that printer
        // has been saved to every template in the list.
        Log.d("TemplateListPanel.setDefaultPrinter size:%s", list.size());
        // An empty list returns false without showing the dialog, for example a web import that
        // brought in no templates.
        if (list.isEmpty()) {
            return false;
        }

        // The combo box is filled with the printer names the driver utility reports and is shown
        // as the body of a confirm dialog titled with the set-printer menu item's text.
        final JComboBox cbox = new JComboBox<>();
        // get all printers and fill the combo list
        DriverPrinterUtils.fill(cbox);
        // show the cobox
        int ok = JOptionPane.showConfirmDialog(getRootPane(), cbox, setPrinterForAllMenuItem.getText(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel or closing the dialog skips the update and returns false.
        if (ok == JOptionPane.OK_OPTION) {
            // The selection is cast to String, which relies on fill adding string items. A null or
            // empty selection, such as no printers installed, returns false with nothing changed.
            String option = (String) cbox.getSelectedItem();
            if (Strings.isNotEmpty(option)) {
                updatePrinter(option, list);
                return true;
            }
        }
        return false;
    }

    /**
     * Update all templates with the printer name information. Print type is
     * set to 0
     *
     * @param printername printer name
     * @param list list of templates
     */
    void updatePrinter(String printername, List<T2bTemplate> list) {
        Log.d("TemplateListPanel.updatePrinter printername:%s size:%s", printername, list.size());
        // change the printing method and the printer
        for (T2bTemplate template : list) {
            // Each template is switched to driver printing and given the chosen printer name in
            // memory, before the save.
            template.printerType = T2bTemplate.PrinterType.DRIVER;
            template.printerName = printername;
        }
        // A save failure is shown but does not stop the reload below. The reload replaces the
        // displayed objects with what the DAO returns, so unsaved in-memory changes are not shown.
        try {
            // update the list of templates into the database
            T2bTemplate.dao.save(list);
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
        // update the list of templates displayed
        updateList();
    }

    /**
     * Only changes this panel's cursor; updateList pairs it with ocultarProgrDialog around the
     * reload.
     */
    void mostrarProgrDialog() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Restores the default cursor set aside by mostrarProgrDialog.
     */
    void ocultarProgrDialog() {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form code: all components are created first and configured afterwards, and
        // every event handler only delegates to the private handler methods below.
        newServicePopupMenu = new javax.swing.JPopupMenu();
        menuItemCreateService = new javax.swing.JMenuItem();
        separatorImport = new javax.swing.JPopupMenu.Separator();
        menuItemImportTemplateWeb = new javax.swing.JMenuItem();
        menuItemImportTemplateFile = new javax.swing.JMenuItem();
        menuItemImportOldVersion = new javax.swing.JMenuItem();
        morePopupMenu = new javax.swing.JPopupMenu();
        setPrinterForAllMenuItem = new javax.swing.JMenuItem();
        exportTemplates = new javax.swing.JMenuItem();
        emptyPanel = new javax.swing.JPanel();
        scrollEmptyPane = new javax.swing.JScrollPane();
        txtPanelEmpty = new javax.swing.JTextPane();
        topPanel = new javax.swing.JPanel();
        btnAdd = new javax.swing.JButton();
        btnMore = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        // Tracks the viewport width only while the text's preferred width fits the parent. For
        // example, a preferred width of 900 in a 600 px parent returns false, so long log lines
        // get a horizontal scrollbar instead of wrapping.
        txtLog = new javax.swing.JTextPane() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return getUI().getPreferredSize(this).width <= getParent().getSize().width;
            }
        };
        centerPanel = new javax.swing.JPanel();
        listViewScrollPanel = new javax.swing.JScrollPane();
        listView = new javax.swing.JList<>();
        lefPanel = new javax.swing.JPanel();
        btnPanel = new javax.swing.JPanel();
        btnStart = new javax.swing.JButton();
        btnStop = new javax.swing.JButton();

        // All labels come from this bundle. A missing key throws MissingResourceException while
        // the panel is being constructed.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        menuItemCreateService.setText(bundle.getString("TemplateListPanel.menuItemCreateService.text")); // NOI18N
        menuItemCreateService.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        menuItemCreateService.setMargin(new java.awt.Insets(6, 10, 6, 10));
        menuItemCreateService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemCreateServiceActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemCreateService);
        newServicePopupMenu.add(separatorImport);

        menuItemImportTemplateWeb.setText(bundle.getString("TemplateListPanel.menuItemImportTemplateWeb.text")); // NOI18N
        menuItemImportTemplateWeb.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        menuItemImportTemplateWeb.setMargin(new java.awt.Insets(6, 10, 6, 10));
        menuItemImportTemplateWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemImportTemplateWebActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemImportTemplateWeb);

        // Starts with the PRO icon; updateTemplateIcons clears it at the first refresh when canTry
        // is true.
        menuItemImportTemplateFile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"))); // NOI18N
        menuItemImportTemplateFile.setText(bundle.getString("TemplateListPanel.menuItemImportTemplateFile.text")); // NOI18N
        menuItemImportTemplateFile.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        menuItemImportTemplateFile.setMargin(new java.awt.Insets(6, 10, 6, 10));
        menuItemImportTemplateFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemImportTemplateFileActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemImportTemplateFile);

        menuItemImportOldVersion.setText(bundle.getString("TemplateListPanel.menuItemImportOldVersion.text")); // NOI18N
        menuItemImportOldVersion.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        menuItemImportOldVersion.setMargin(new java.awt.Insets(6, 10, 6, 10));
        menuItemImportOldVersion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                menuItemImportOldVersionActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemImportOldVersion);

        setPrinterForAllMenuItem.setText(bundle.getString("TemplateListPanel.setPrinterForAllMenuItem.text")); // NOI18N
        setPrinterForAllMenuItem.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        setPrinterForAllMenuItem.setMargin(new java.awt.Insets(6, 10, 6, 10));
        setPrinterForAllMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setPrinterForAllMenuItemActionPerformed(evt);
            }
        });
        morePopupMenu.add(setPrinterForAllMenuItem);

        // Same initial PRO icon as file import, reset by updateTemplateIcons on each refresh.
        exportTemplates.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"))); // NOI18N
        exportTemplates.setText(bundle.getString("TemplateListPanel.exportTemplates.text")); // NOI18N
        exportTemplates.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        exportTemplates.setMargin(new java.awt.Insets(6, 10, 6, 10));
        exportTemplates.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportTemplatesActionPerformed(evt);
            }
        });
        morePopupMenu.add(exportTemplates);

        emptyPanel.setBackground(new java.awt.Color(255, 255, 255));

        scrollEmptyPane.setBorder(null);

        txtPanelEmpty.setEditable(false);
        txtPanelEmpty.setBackground(new java.awt.Color(255, 255, 255));
        txtPanelEmpty.setBorder(null);
        txtPanelEmpty.setText(bundle.getString("TemplateListPanel.txtPanelEmpty.text")); // NOI18N
        scrollEmptyPane.setViewportView(txtPanelEmpty);

        javax.swing.GroupLayout emptyPanelLayout = new javax.swing.GroupLayout(emptyPanel);
        emptyPanel.setLayout(emptyPanelLayout);
        // Keeps 40 px on each side of the empty-state text, which stretches from a default of 564
        // px.
        emptyPanelLayout.setHorizontalGroup(
            emptyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, emptyPanelLayout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addComponent(scrollEmptyPane, javax.swing.GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                .addGap(40, 40, 40))
        );
        emptyPanelLayout.setVerticalGroup(
            emptyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, emptyPanelLayout.createSequentialGroup()
                .addGap(40, 40, 40)
                .addComponent(scrollEmptyPane, javax.swing.GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                .addContainerGap(143, Short.MAX_VALUE))
        );

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout());

        topPanel.setBackground(new java.awt.Color(237, 240, 242));
        topPanel.setOpaque(false);

        btnAdd.setBackground(new java.awt.Color(0, 150, 136));
        btnAdd.setForeground(new java.awt.Color(255, 255, 255));
        btnAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/plus_24_light.png"))); // NOI18N
        btnAdd.setText(bundle.getString("TemplateListPanel.btnAdd.text")); // NOI18N
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        btnMore.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_more_dark.png"))); // NOI18N
        btnMore.setText(bundle.getString("TemplateListPanel.btnMore.text")); // NOI18N
        btnMore.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnMoreActionPerformed(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 18)); // NOI18N
        jLabel1.setText(bundle.getString("TemplateListPanel.jLabel1.text")); // NOI18N

        txtLog.setBackground(new java.awt.Color(250, 250, 250));
        txtLog.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtLogMousePressed(evt);
            }
        });
        jScrollPane2.setViewportView(txtLog);

        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 640, Short.MAX_VALUE)
                .addComponent(btnMore)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnAdd)
                .addGap(8, 8, 8))
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2)
                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 114, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(jLabel1)
                    .addComponent(btnMore)
                    .addComponent(btnAdd))
                .addGap(4, 4, 4))
        );

        add(topPanel, java.awt.BorderLayout.PAGE_START);

        centerPanel.setBackground(new java.awt.Color(237, 240, 242));
        centerPanel.setOpaque(false);
        // CardLayout with a single card. Switching between the list and the empty panel happens
        // through the scroll pane's viewport, not through cards.
        centerPanel.setLayout(new java.awt.CardLayout());

        listViewScrollPanel.setBorder(null);

        // Single selection matches the click handler, which selects exactly the row under the
        // pointer before editing it.
        listView.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listView.setVisibleRowCount(20);
        listView.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                listViewMousePressed(evt);
            }
        });
        listViewScrollPanel.setViewportView(listView);

        centerPanel.add(listViewScrollPanel, "card2");

        add(centerPanel, java.awt.BorderLayout.CENTER);

        lefPanel.setOpaque(false);
        lefPanel.setPreferredSize(new java.awt.Dimension(5, 439));

        javax.swing.GroupLayout lefPanelLayout = new javax.swing.GroupLayout(lefPanel);
        lefPanel.setLayout(lefPanelLayout);
        lefPanelLayout.setHorizontalGroup(
            lefPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 5, Short.MAX_VALUE)
        );
        lefPanelLayout.setVerticalGroup(
            lefPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 439, Short.MAX_VALUE)
        );

        add(lefPanel, java.awt.BorderLayout.WEST);

        btnPanel.setOpaque(false);

        btnStart.setFont(new java.awt.Font("Helvetica Neue", 0, 16)); // NOI18N
        btnStart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/play_24.png"))); // NOI18N
        btnStart.setText(bundle.getString("TemplateListPanel.btnStart.text")); // NOI18N
        btnStart.setIconTextGap(10);
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        btnStop.setFont(new java.awt.Font("Helvetica Neue", 0, 16)); // NOI18N
        btnStop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/stop_24.png"))); // NOI18N
        btnStop.setText(bundle.getString("TemplateListPanel.btnStop.text")); // NOI18N
        // Stop starts disabled to match a stopped service; toggleServiceButtons resets both
        // buttons on every refresh.
        btnStop.setEnabled(false);
        btnStop.setIconTextGap(10);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout btnPanelLayout = new javax.swing.GroupLayout(btnPanel);
        btnPanel.setLayout(btnPanelLayout);
        btnPanelLayout.setHorizontalGroup(
            btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                .addContainerGap(579, Short.MAX_VALUE)
                .addComponent(btnStop)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnStart)
                .addContainerGap())
        );
        btnPanelLayout.setVerticalGroup(
            btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(btnPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(btnPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(btnStop)
                    .addComponent(btnStart))
                .addContainerGap())
        );

        add(btnPanel, java.awt.BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the creation and import popup directly below the add button, aligned with its left
     * edge.
     */
    private void btnAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddActionPerformed
        // show the pop up menu with new service options
        newServicePopupMenu.show(btnAdd, 0, btnAdd.getHeight());
    }//GEN-LAST:event_btnAddActionPerformed

    /**
     * Only stops the service. The buttons change when the services-stopped event reruns
     * updateComponent.
     */
    private void btnStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStopActionPerformed
        services.stop();
    }//GEN-LAST:event_btnStopActionPerformed

    /**
     * Only starts the service. The buttons change when the services-started event reruns
     * updateComponent.
     */
    private void btnStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStartActionPerformed
        services.start();
    }//GEN-LAST:event_btnStartActionPerformed

    private void menuItemCreateServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemCreateServiceActionPerformed
        // The free-tier limit counts services.templates as of the last reload. For example, with a
        // limit of 3, three templates and no trial, the license window opens instead of the create
        // dialog.
        if (!LicenseManager.get().canTry() && services.templates.size() >= AppConfigs.getFreeVersionTemplateLimit()) {
            MainFrame.getInstance().openLicencia(false);
        } else {
            MainFrame frame = MainFrame.getInstance();
            CreateTemplateDialog dialog = new CreateTemplateDialog(frame, true);
            // The panel refreshes fully only when the dialog reports success; a cancelled dialog
            // leaves the list untouched.
            if (dialog.showDialog(getRootPane())) {
                updateComponent();
            }
        }
    }//GEN-LAST:event_menuItemCreateServiceActionPerformed

    /**
     * File import requires canTry. Otherwise the license window opens in the same way as for
     * create and export.
     */
    private void menuItemImportTemplateFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemImportTemplateFileActionPerformed
        if (LicenseManager.get().canTry()) {
            ImportTemplateDialog dialog = new ImportTemplateDialog(MainFrame.getInstance(), true);
            if (dialog.showDialog(getRootPane())) {
                updateList();
            }
        } else {
            MainFrame.getInstance().openLicencia(false);
        }
    }//GEN-LAST:event_menuItemImportTemplateFileActionPerformed

    /**
     * The web import is not license-gated. After a successful import the list is reloaded first,
     * then the user is offered a printer for just the imported templates. Picking one saves and
     * reloads a second time.
     */
    private void menuItemImportTemplateWebActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemImportTemplateWebActionPerformed
        ImportTemplateWebDialog dialog = new ImportTemplateWebDialog(MainFrame.getInstance(), true);
        if (dialog.showDialog(getRootPane())) {
            updateList();
            setDefaultPrinter(dialog.getImportedTemplates());
        }
    }//GEN-LAST:event_menuItemImportTemplateWebActionPerformed

    private void btnMoreActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnMoreActionPerformed
        morePopupMenu.show(btnMore, 0, btnMore.getHeight());
    }//GEN-LAST:event_btnMoreActionPerformed

    /**
     * Passes the service's shared list itself. updatePrinter saves those objects before updateList
     * clears and refills that same list, so the save sees the updated entries.
     */
    private void setPrinterForAllMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPrinterForAllMenuItemActionPerformed
        setDefaultPrinter(services.templates);
    }//GEN-LAST:event_setPrinterForAllMenuItemActionPerformed

    private void listViewMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_listViewMousePressed
        // locationToIndex returns the nearest row even for clicks in the blank area below the last
        // row. The bounds check drops those clicks: with three rows, a click below them maps to
        // index 2 but lies outside its cell, so it is ignored.
        int index = listView.locationToIndex(evt.getPoint());
        if (index != -1) {
            if (!listView.getCellBounds(index, index).contains(evt.getPoint())) {
                return;
            }
            // The row is selected before the dialog opens, so it stays highlighted while it is
            // being edited.
            listView.setSelectedIndex(index);
            T2bTemplate model = listModel.getElementAt(index);
            if (SwingUtilities.isLeftMouseButton(evt)) {
                MainFrame mainFrame = MainFrame.getInstance();
                EditTemplateDialog dialog = new EditTemplateDialog(mainFrame);
                dialog.edit(model);
                // The list is reloaded from the DAO only when the edit dialog reports a change.
                if (dialog.showDialog(mainFrame)) {
                    updateList();
                }
            } else if (SwingUtilities.isRightMouseButton(evt)) {
            }
        }
    }//GEN-LAST:event_listViewMousePressed

    /**
     * Export requires canTry. The dialog's result is ignored because exporting does not change the
     * stored templates, so no reload follows.
     */
    private void exportTemplatesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportTemplatesActionPerformed
        if (LicenseManager.get().canTry()) {
            MainFrame frame = MainFrame.getInstance();
            ExportTemplateDialog dialog = new ExportTemplateDialog(frame, true);
            dialog.showDialog(getRootPane());
        } else {
            MainFrame.getInstance().openLicencia(false);
        }
    }//GEN-LAST:event_exportTemplatesActionPerformed

    private void txtLogMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtLogMousePressed
        // Only a double click opens the viewer; single clicks in the log pane do nothing here.
        if (evt.getClickCount() == 2) {
            JTextPane area = new JTextPane();
            area.setFont(txtLog.getFont());
            // The viewer shares txtLog's document instead of copying the text, so it shows the
            // full styled log and keeps receiving new entries while open.
            area.setDocument(txtLog.getDocument());
            // Puts the caret at offset 0 so the viewer opens at the oldest entry.
            area.setCaretPosition(0);

            JScrollPane jsp = new JScrollPane();
            jsp.setViewportView(area);

            JPanel panel = new JPanel(new CardLayout());
            panel.add(jsp);

            JDialog dialog = new JDialog();
            // Modal, so setVisible below blocks until the user closes the 890 by 725 window, and
            // the cleanup after it runs only then.
            dialog.setModal(true);
            dialog.setSize(890, 725);
            dialog.setContentPane(panel);
            dialog.setTitle("LOG");
            dialog.setLocationRelativeTo(getRootPane());
            dialog.setVisible(true);
            // modal: closed here; free the window and detach the pane from the shared log document
            area.setDocument(new DefaultStyledDocument());
            dialog.dispose();
        }
    }//GEN-LAST:event_txtLogMousePressed

    private void menuItemImportOldVersionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuItemImportOldVersionActionPerformed
        try {
            // copy the old database to another destination
            File tmp = T2bTemplate.copyOldDataBaseToTtb();
            ImportTemplateDialog dialog = new ImportTemplateDialog(MainFrame.getInstance(), true);
            // import from the copied file
            dialog.setSelectedFile(tmp);
            if (dialog.showDialog(getRootPane())) {
                updateList();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_menuItemImportOldVersionActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnMore;
    private javax.swing.JPanel btnPanel;
    private javax.swing.JButton btnStart;
    private javax.swing.JButton btnStop;
    private javax.swing.JPanel centerPanel;
    /**
     * Empty-state panel that is never added to the layout; updateListOrFaild swaps it into
     * listViewScrollPanel's viewport when there are no templates.
     */
    private javax.swing.JPanel emptyPanel;
    private javax.swing.JMenuItem exportTemplates;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JPanel lefPanel;
    /**
     * Raw JList whose model is listModel and whose cells are drawn by TemplateListItem, both set
     * in the constructor.
     */
    private javax.swing.JList listView;
    private javax.swing.JScrollPane listViewScrollPanel;
    private javax.swing.JMenuItem menuItemCreateService;
    private javax.swing.JMenuItem menuItemImportOldVersion;
    private javax.swing.JMenuItem menuItemImportTemplateFile;
    private javax.swing.JMenuItem menuItemImportTemplateWeb;
    private javax.swing.JPopupMenu morePopupMenu;
    private javax.swing.JPopupMenu newServicePopupMenu;
    private javax.swing.JScrollPane scrollEmptyPane;
    private javax.swing.JPopupMenu.Separator separatorImport;
    private javax.swing.JMenuItem setPrinterForAllMenuItem;
    private javax.swing.JPanel topPanel;
    /**
     * Log pane created with the width-tracking override in initComponents. Its document is shared
     * with the double-click viewer.
     */
    private javax.swing.JTextPane txtLog;
    private javax.swing.JTextPane txtPanelEmpty;
    // End of variables declaration//GEN-END:variables
}
