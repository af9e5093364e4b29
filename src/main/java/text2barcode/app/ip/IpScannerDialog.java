/*
 * A dialog that scans one subnet prefix for devices on a given port and lets the user pick one of
 * them. The Scan button builds a NetScanner over the addresses .1 to .254 of the typed prefix. The
 * scanner's progress, discovery and stop callbacks drive the progress bar and append rows to the
 * table model. A row is picked either by a mouse press or by reading the selection when OK is
 * pressed. The scanner field is shared: starting a scan and every close path call stop() first, so
 * the previous scanner is stopped and dropped before another is assigned or the window goes away.
 */
package text2barcode.app.ip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import juno.util.Convert;

import text2barcode.UI;
import text2barcode.app.commons.BaseTableModel;
import text2barcode.app.commons.HintTextFieldUI;
import text2barcode.utils.NetUtil;

public class IpScannerDialog extends JDialog {

    /**
     * Set to true only by the OK button; showDialog resets it before showing, so a reused dialog
     * never returns an earlier result.
     */
    private boolean resultOk;
    private final MyBaseTableModel tableModel = new MyBaseTableModel();
    /**
     * Holds the running scan, or null when none has started or after stop(); start() replaces it
     * on each Scan press.
     */
    private NetScanner scanner;
    /**
     * Written both by a mouse press on a row and by OK, which sets it to null when no row is
     * selected; Cancel leaves it unchanged.
     */
    private NetScanner.DeviceInfo deviceSelected;

    /**
     * initComponents must run first because it creates every component used by the following
     * lines. The progress bar stays hidden until the first progress callback arrives.
     */
    public IpScannerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        tableView.setModel(tableModel);
        progressBar.setVisible(false);
        txtQuery.setUI(new HintTextFieldUI("192.168.0"));
        txtPort.setUI(new HintTextFieldUI("9100"));
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        centerPanel = new JPanel();
        txtQuery = new JTextField();
        btnScan = new JButton();
        jScrollPane1 = new JScrollPane();
        tableView = new JTable();
        progressBar = new JProgressBar();
        txtPort = new JTextField();
        buttonPanel = new JPanel();
        btnCancel = new JButton();
        btnOk = new JButton();

        // Closing from the title bar disposes the dialog, and the windowClosing handler below
        // calls stop() so the scanner is stopped at that point as well.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("IP Scanner");
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosing(WindowEvent evt) {
                stop();
            }
        });

        centerPanel.setBackground(Color.white);

        btnScan.setText("Scan");
        btnScan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnScanActionPerformed(evt);
            }
        });

        // Single selection means OK reads at most one row through getSelectedRow.
        tableView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableView.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                tableViewMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(tableView);

        progressBar.setStringPainted(true);

        // 9100 is the default port text; start() parses whatever this field holds when Scan is
        // pressed.
        txtPort.setText("9100");

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 628, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, centerPanelLayout.createSequentialGroup()
                                                .addComponent(txtQuery)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnScan)))
                                .addGap(20, 20, 20))
        );
        centerPanelLayout.setVerticalGroup(
                centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(centerPanelLayout.createSequentialGroup()
                                .addGap(20, 20, 20)
                                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(txtQuery, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnScan)
                                        .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10))
        );

        getContentPane().add(centerPanel, BorderLayout.CENTER);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOk.setText("OK");
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addContainerGap(478, Short.MAX_VALUE)
                                .addComponent(btnOk)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnCancel)
                                .addGap(4, 4, 4))
        );
        buttonPanelLayout.setVerticalGroup(
                buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addGroup(buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnCancel)
                                        .addComponent(btnOk))
                                .addGap(4, 4, 4))
        );

        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnScanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnScanActionPerformed
        start();
    }//GEN-LAST:event_btnScanActionPerformed

    void start() {
        stop();
        tableModel.clearRows();
        String subnet = txtQuery.getText();
        String startIp = subnet + ".1";
        String endIp = subnet + ".254";
        int timeout = 1000;
        int port = Convert.toInt(txtPort.getText(), -1);
        int threads = 16;
        scanner = new NetScanner(startIp, endIp, timeout, port, threads);
        // Each progress report shows the bar and sets its value, so the bar appears only once a
        // scan is actually reporting.
        scanner.setOnProgressListener(progress -> {
            progressBar.setVisible(true);
            progressBar.setValue(progress);
        });
        // Every discovered device is appended as a new row in arrival order, and the table
        // refreshes through the model.
        scanner.setOnDiscoveryListener(device -> tableModel.addRow(device));
        // When the scan ends, the bar is hidden again; rows already found stay in the table.
        scanner.setOnStopListener(() -> {
            progressBar.setVisible(false);
        });
        // All three listeners are registered before the scan begins, so callbacks are in place for
        // its earliest events.
        scanner.start();
    }

    /**
     * Clearing the field after stopping makes a second call a no-op, which lets start(), Cancel,
     * OK and window closing all call this unconditionally.
     */
    void stop() {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }


    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // The prefix is filled only when the field is empty, so text the user typed earlier
        // survives reopening the dialog.
        if (txtQuery.getText().isEmpty()) {
            String myIp = NetUtil.getPrimaryIpAddress(); // Obtém o IP atual
            String subnet = NetUtil.getSubnetFromIp(myIp); // Extrai a sub-rede
            txtQuery.setText(subnet);
        }
    }//GEN-LAST:event_formWindowOpened

    /**
     * The result becomes false even if a row was clicked, so showDialog returns false after
     * Cancel.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        stop();
        resultOk = false;
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnOkActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        stop();
        // getSelectedRow returns a view index, or -1 when nothing is selected.
        // convertRowIndexToModel maps the view index to the model row, so the right device is read
        // even if the view's order differs from the model's.
        int row = tableView.getSelectedRow();
        deviceSelected = row == -1 ? null : tableModel.getRow(tableView.convertRowIndexToModel(row));
        resultOk = true;
        dispose();
    }//GEN-LAST:event_btnOkActionPerformed

    private void tableViewMousePressed(MouseEvent evt) {//GEN-FIRST:event_tableViewMousePressed
        // Selects the row under the pointer and records its device at once, so the device is
        // available from getDeviceSelected without waiting for OK.
        int currentRow = tableView.rowAtPoint(evt.getPoint());
        tableView.setRowSelectionInterval(currentRow, currentRow);
        deviceSelected = tableModel.getRow(tableView.convertRowIndexToModel(currentRow));
    }//GEN-LAST:event_tableViewMousePressed

    public NetScanner.DeviceInfo getDeviceSelected() {
        return deviceSelected;
    }

    /**
     * Returns only the IP of the chosen device, or null when nothing is chosen.
     */
    public String getIpAddressSelected() {
        return deviceSelected == null
                ? null : deviceSelected.ip;
    }

    /**
     * For a modal dialog, setVisible(true) blocks until OK or Cancel disposes the window. The
     * value returned is whatever those handlers left in resultOk.
     */
    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Uses Nimbus only when it is installed; otherwise the default look and feel stays and
            // no exception is raised.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(IpScannerDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(IpScannerDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(IpScannerDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(IpScannerDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                UI.init();
                // A throwaway JFrame serves as parent and the dialog is modal, so showDialog below
                // blocks until the dialog closes.
                IpScannerDialog dialog = new IpScannerDialog(new javax.swing.JFrame(), true);
                // Only a title-bar close reaches this handler and exits the program. OK and Cancel
                // call dispose, so showDialog returns and the selected IP is printed when the
                // result is true.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                if (dialog.showDialog(null)) {
                    System.out.println(dialog.getIpAddressSelected());
                }
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnOk;
    private JButton btnScan;
    private JPanel buttonPanel;
    private JPanel centerPanel;
    private JScrollPane jScrollPane1;
    private JProgressBar progressBar;
    private JTable tableView;
    private JTextField txtPort;
    private JTextField txtQuery;
    // End of variables declaration//GEN-END:variables

    private class MyBaseTableModel extends BaseTableModel<NetScanner.DeviceInfo> {

        /**
         * The column headers are in the same order as the cases in getValueAt: 0 is the hostname,
         * 1 the IP, 2 the MAC and 3 the vendor.
         */
        public MyBaseTableModel() {
            super("Name", "IP", "MAC", "Vendor");
        }

        @Override
        public Object getValueAt(int row, int col) {
            // JTable passes model row indices here, so getRow reads the device directly with no
            // index conversion.
            NetScanner.DeviceInfo device
                    = getRow(row);
            switch (col) {
                case 0:
                    return device.hostname;
                case 1:
                    return device.ip;
                case 2:
                    return device.mac;
                case 3:
                    return device.vendor;
                // Column indexes beyond the four headers produce an empty cell instead of an
                // exception.
                default:
                    return null;
            }
        }
    }
}
