/*
 * Swing dialog for editing ZPL label text on the left of a split pane and showing a rendered image
 * on the right, with print density, label size and unit chosen along the top. Every render or
 * export goes through get_bytes, which copies the current settings into the one shared ZplViewer
 * instance and asks it for bytes of the editor text. Redraw shows those bytes as an icon, keeping
 * the unscaled original so the slider can rescale it later. PDF, PNG and TXT save to a chosen file
 * and open it, Print sends the raw text to a printer, and the last saved path seeds the next file
 * chooser.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.util.Convert;

import zaldetra.utils.SwingUtil;
import zaldetra.utils.Utils;
import zaldetra.utils.ZplViewer;

public class ZplViewerDialog extends JDialog {

    /**
     * One renderer is reused for every request. Its public fields act as request parameters that
     * get_bytes overwrites before each call, so they always hold the settings of the most recent
     * render or export.
     */
    ZplViewer api = new ZplViewer();
    /**
     * Unscaled image from the last successful Redraw. Each slider change rescales from this
     * original, not from the icon on screen, so repeated slider moves never compound resampling
     * loss. It stays null until the first Redraw, and setScaleImageView does nothing while it is
     * null.
     */
    ImageIcon imageIcon;

    /**
     * initComponents must run first, because every component field is null until it creates them.
     */
    public ZplViewerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Index 1 is the second entry in the density list, so a new dialog renders at 8 dots per
        // millimetre unless the user changes it.
        cbDensity.setSelectedIndex(1);

        // Only -200, 0 and 200 get text labels. The Integer keys must match slider values, and the
        // labels show because initComponents turns on setPaintLabels.
        Hashtable labelTable = new Hashtable();
        labelTable.put(-200, new JLabel("-200"));
        labelTable.put(0, new JLabel("0"));
        labelTable.put(200, new JLabel("200"));
        jSlider1.setLabelTable(labelTable);
    }

    /**
     * Builds the component tree. A top bar holds the density, size, unit and slider controls, the
     * centre split pane has the editor on the left and the preview on the right, and a bottom bar
     * holds Redraw, the page index, the page count and the export buttons. It ends with pack,
     * which sizes the dialog from the preferred sizes set here.
     */
    private void initComponents() {

        panelPrincipal = new JPanel();
        panelBottom = new JPanel();
        btnRedraw = new JButton();
        btnPdf = new JButton();
        btnPNG = new JButton();
        btnPrint = new JButton();
        btnTxt = new JButton();
        lblPage = new JLabel();
        jLabel4 = new JLabel();
        txtIndex = new JTextField();
        jLabel5 = new JLabel();
        splitPane = new JSplitPane();
        panelView = new JPanel();
        jScrollPane2 = new JScrollPane();
        view = new JLabel();
        panelZpl = new JPanel();
        jScrollPane1 = new JScrollPane();
        txt = new JTextArea();
        panelTop = new JPanel();
        jLabel1 = new JLabel();
        cbDensity = new JComboBox<>();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        spinWidth = new JSpinner();
        spinHeight = new JSpinner();
        cbInches = new JComboBox<>();
        jSlider1 = new JSlider();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Zpl Viewer");
        // The content pane uses a CardLayout with a single card, panelPrincipal, which therefore
        // fills the whole dialog.
        getContentPane().setLayout(new java.awt.CardLayout());

        panelPrincipal.setLayout(new BorderLayout());

        panelBottom.setBackground(Color.white);

        btnRedraw.setText("Redraw");
        btnRedraw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRedrawActionPerformed(evt);
            }
        });

        btnPdf.setText("PDF");
        btnPdf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPdfActionPerformed(evt);
            }
        });

        btnPNG.setText("PNG");
        btnPNG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPNGActionPerformed(evt);
            }
        });

        btnPrint.setText("Print");
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        btnTxt.setText("TXT");
        btnTxt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTxtActionPerformed(evt);
            }
        });

        lblPage.setText("0");

        jLabel4.setText("Pages:");

        txtIndex.setText("1");

        jLabel5.setText("Index:");

        GroupLayout panelBottomLayout = new GroupLayout(panelBottom);
        panelBottom.setLayout(panelBottomLayout);
        panelBottomLayout.setHorizontalGroup(
                panelBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelBottomLayout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(btnRedraw)
                        .addGap(44, 44, 44)
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtIndex, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblPage)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 478, Short.MAX_VALUE)
                        .addComponent(btnPrint)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnTxt)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnPNG)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnPdf)
                        .addGap(8, 8, 8))
        );
        panelBottomLayout.setVerticalGroup(
                panelBottomLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelBottomLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(panelBottomLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(btnRedraw)
                                .addComponent(btnPdf)
                                .addComponent(btnPNG)
                                .addComponent(btnPrint)
                                .addComponent(btnTxt)
                                .addComponent(lblPage)
                                .addComponent(jLabel4)
                                .addComponent(txtIndex, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel5))
                        .addGap(6, 6, 6))
        );
        panelPrincipal.add(panelBottom, BorderLayout.PAGE_END);

        // The editor starts 400 px wide, which matches the 399 px preferred width given to its
        // scroll pane below.
        splitPane.setDividerLocation(400);

        panelView.setLayout(new java.awt.CardLayout());

        // Red text is only used for errors, because btnRedrawActionPerformed puts an exception
        // message into this label when rendering fails.
        view.setForeground(Color.red);
        view.setVerticalAlignment(SwingConstants.TOP);
        jScrollPane2.setViewportView(view);

        panelView.add(jScrollPane2, "card3");

        splitPane.setRightComponent(panelView);

        txt.setColumns(20);
        txt.setFont(new Font("Courier New", 0, 14));
        txt.setRows(5);
        txt.setTabSize(4);
        // A complete sample label is preloaded, from its start command to its end command, so
        // Redraw produces a preview without any typing first.
        txt.setText("^XA\n\n^FX Top section with logo, name and address.\n^CF0,60\n^FO50,50^GB100,100,100^FS\n^FO75,75^FR^GB100,100,100^FS\n^FO93,93^GB40,40,40^FS\n^FO220,50^FDIntershipping, Inc.^FS\n^CF0,30\n^FO220,115^FD1000 Shipping Lane^FS\n^FO220,155^FDShelbyville TN 38102^FS\n^FO220,195^FDUnited States (USA)^FS\n^FO50,250^GB700,1,3^FS\n\n^FX Second section with recipient address and permit information.\n^CFA,30\n^FO50,300^FDJohn Doe^FS\n^FO50,340^FD100 Main Street^FS\n^FO50,380^FDSpringfield TN 39021^FS\n^FO50,420^FDUnited States (USA)^FS\n^CFA,15\n^FO600,300^GB150,150,3^FS\n^FO638,340^FDPermit^FS\n^FO638,390^FD123456^FS\n^FO50,500^GB700,1,3^FS\n\n^FX Third section with barcode.\n^BY5,2,270\n^FO100,550^BC^FD12345678^FS\n\n^FX Fourth section (the two boxes on the bottom).\n^FO50,900^GB700,250,3^FS\n^FO400,900^GB1,250,3^FS\n^CF0,40\n^FO100,960^FDCtr. X34B-1^FS\n^FO100,1010^FDREF1 F00B47^FS\n^FO100,1060^FDREF2 BL4H8^FS\n^CF0,190\n^FO470,955^FDCA^FS\n\n^PQ1,0,1,Y\n^XZ\n");
        jScrollPane1.setViewportView(txt);

        GroupLayout panelZplLayout = new GroupLayout(panelZpl);
        panelZpl.setLayout(panelZplLayout);
        panelZplLayout.setHorizontalGroup(
                panelZplLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelZplLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE)
                        .addGap(0, 0, 0))
        );
        panelZplLayout.setVerticalGroup(
                panelZplLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelZplLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                        .addGap(0, 0, 0))
        );

        splitPane.setLeftComponent(panelZpl);

        panelPrincipal.add(splitPane, BorderLayout.CENTER);

        panelTop.setBackground(new Color(234, 234, 234));

        jLabel1.setText("Print Density:");

        // The order of these entries is part of the contract with get_dpmm, which maps the
        // selected index 0 to 3 onto 6, 8, 12 and 24. Adding or reordering entries means changing
        // that switch to match.
        cbDensity.setModel(new DefaultComboBoxModel<>(new String[]{"6 dpmm (152 dpi)", "8 dpmm (203 dpi)", "12 dpmm (300 dpi)", "24 dpmm (600 dpi)"}));

        jLabel2.setText("Label Size:");

        jLabel3.setText("x");

        // Width and height models hold Float values with a minimum of 1, no maximum and a step of
        // 1. get_bytes casts getValue() to float, which needs a Float value, so the numbers here
        // must stay float literals.
        spinWidth.setModel(new javax.swing.SpinnerNumberModel(4.0f, 1.0f, null, 1.0f));

        spinHeight.setModel(new javax.swing.SpinnerNumberModel(6.0f, 1.0f, null, 1.0f));

        // Index order must match get_inches: 0 passes the value through, 1 divides by 2.54 and 2
        // divides by 25.4.
        cbInches.setModel(new DefaultComboBoxModel<>(new String[]{"inches", "cm", "mm"}));

        jSlider1.setMaximum(200);
        jSlider1.setMinimum(-200);
        jSlider1.setPaintLabels(true);
        jSlider1.setPaintTicks(true);
        // The slider value is added in pixels to both width and height of the rendered image. The
        // start value of -200 shrinks each side by 200 px, so an 812 by 1218 image is first shown
        // at 612 by 1018.
        jSlider1.setValue(-200);
        jSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider1StateChanged(evt);
            }
        });

        GroupLayout panelTopLayout = new GroupLayout(panelTop);
        panelTop.setLayout(panelTopLayout);
        panelTopLayout.setHorizontalGroup(
                panelTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelTopLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cbDensity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(90, 90, 90)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinWidth, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(spinHeight, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cbInches, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 169, Short.MAX_VALUE)
                        .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        panelTopLayout.setVerticalGroup(
                panelTopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(panelTopLayout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addGroup(panelTopLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(cbInches, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(spinHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel3)
                                .addComponent(spinWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel2)
                                .addComponent(cbDensity, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                        .addGap(6, 6, 6))
        );

        panelPrincipal.add(panelTop, BorderLayout.PAGE_START);

        getContentPane().add(panelPrincipal, "card2");

        pack();
    }

    /**
     * Clears any earlier error text, renders the current index as PNG and shows it. The page count
     * label is read from api.resultCount after the request, so it reflects that request. If
     * rendering fails, the exception message appears in red in the preview and the previous icon
     * is left in place.
     */
    private void btnRedrawActionPerformed(ActionEvent evt) {
        view.setText("");
        try {
            byte[] data = get_bytes("image/png");
            setImageView(new ImageIcon(data));
            lblPage.setText(Convert.toString(api.resultCount));
        } catch (Exception e) {
            view.setText(e.getMessage());
        }
    }

    /**
     * Stores the new original before scaling, so that later slider events rescale this image and
     * not an older one.
     */
    public void setImageView(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
        setScaleImageView(jSlider1.getValue());
    }

    /**
     * Scaling is a fixed pixel offset, not a ratio, so the aspect ratio changes. For example, 800
     * by 1200 with value 100 becomes 900 by 1300. A new ImageIcon is built each time, because
     * getScaledInstance returns a separate Image.
     */
    public void setScaleImageView(int value) {
        if (imageIcon != null) {
            Image img = imageIcon.getImage();
            Image newImg = img.getScaledInstance(imageIcon.getIconWidth() + value, imageIcon.getIconHeight() + value, java.awt.Image.SCALE_SMOOTH);
            view.setIcon(new ImageIcon(newImg));
        }
    }

    /**
     * Last file written by any of the three save buttons. It is passed to SwingUtil.sysChooser so
     * the next save dialog starts from the same place, and stays null until the first approved
     * save.
     */
    String path;

    private void btnPdfActionPerformed(ActionEvent e) {
        JFileChooser chooser = SwingUtil.sysChooser(path);
        chooser.setFileFilter(new FileNameExtensionFilter("Portable Document Format .pdf", "pdf"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = Utils.getSelectedFileWithExtension(chooser);
            path = file.toString();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The PDF request passes -1 directly as the index instead of reading the Index
                // field, so the field's value has no effect on this export.
                out.write(get_bytes("application/pdf", -1));
                // The file is opened only after the write succeeds. Any failure, from the request,
                // the write or opening the file, goes to SwingUtil.showError.
                Desktop.getDesktop().open(file);
            } catch (Exception ex) {
                SwingUtil.showError(this, ex);
            }
        }
    }

    private void btnPNGActionPerformed(ActionEvent evt) {
        JFileChooser chooser = SwingUtil.sysChooser(path);
        chooser.setFileFilter(new FileNameExtensionFilter("Portable Network Graphics .png", "png"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = Utils.getSelectedFileWithExtension(chooser);
            path = file.toString();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(get_bytes("image/png"));
                Desktop.getDesktop().open(file);
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    /**
     * The print dialog is only used to choose a service. The job sends the editor's ZPL text
     * itself as UTF-8 bytes with the AUTOSENSE flavour, not the rendered image, so the printer
     * receives the commands unchanged. Cancelling the dialog sends nothing.
     */
    private void btnPrintActionPerformed(ActionEvent evt) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.printDialog()) {
                PrintService service = job.getPrintService();
                DocPrintJob docPrintJob = service.createPrintJob();
                Doc doc = new SimpleDoc(txt.getText().getBytes("UTF-8"), DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
                docPrintJob.print(doc, null);
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    /**
     * Rescales only when the user releases the knob. Intermediate drag events have
     * getValueIsAdjusting true and are ignored, so the image is resampled once per drag rather
     * than on every step.
     */
    private void jSlider1StateChanged(ChangeEvent evt) {
        JSlider source = (JSlider) evt.getSource();
        if (!source.getValueIsAdjusting()) {
            int value = source.getValue();
            setScaleImageView(value);
        }
    }

    /**
     * Saves the editor text exactly as typed, encoded as UTF-8, with no rendering request, so this
     * export works even when the renderer fails.
     */
    private void btnTxtActionPerformed(ActionEvent evt) {
        JFileChooser chooser = SwingUtil.sysChooser(path);
        chooser.setFileFilter(new FileNameExtensionFilter("TXT .txt", "txt"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = Utils.getSelectedFileWithExtension(chooser);
            path = file.toString();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(txt.getText().getBytes("UTF-8"));
                Desktop.getDesktop().open(file);
            } catch (Exception e) {
                SwingUtil.showError(this, e);
            }
        }
    }

    /**
     * Converts the density selection to dots per millimetre. With no selection the index is -1 and
     * the default branch throws; in get_bytes that exception reaches the caller's error handling
     * before any request is made.
     */
    public int get_dpmm() {
        switch (cbDensity.getSelectedIndex()) {
            case 0:
                return 6;
            case 1:
                return 8;
            case 2:
                return 12;
            case 3:
                return 24;
            default:
                throw new RuntimeException("dpmm no validos");
        }
    }

    /**
     * Converts a size in the selected unit to inches. For example, 10 cm gives 10 / 2.54 ≈ 3.94
     * and 100 mm gives 100 / 25.4 ≈ 3.94. An index outside 0 to 2 is treated as inches.
     */
    public float get_inches(float value) {
        switch (cbInches.getSelectedIndex()) {
            case 0:
                return value;
            case 1:
                return (value / 2.54f);
            case 2:
                return (value / 25.4f);
            default:
                return value;
        }
    }

    /**
     * Positions the dialog relative to the given component before showing it. For a modal dialog,
     * setVisible(true) blocks the caller until the dialog closes.
     */
    public void showDialog(Component component) {
        this.setLocationRelativeTo(component);
        this.setVisible(true);
    }

    /**
     * Stand-alone launcher. It tries the Nimbus look and feel and, if that fails, logs the error
     * and keeps the default. The dialog is then built on the event dispatch thread with a hidden
     * owner frame, and closing the window ends the process.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ZplViewerDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ZplViewerDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ZplViewerDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(ZplViewerDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                ZplViewerDialog dialog = new ZplViewerDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Every field the request uses is set from the current controls before getBytesRequest runs,
     * so a request never carries settings left over from an earlier call. Width and height pass
     * through get_inches, so the renderer always receives inches whatever unit is selected.
     */
    public byte[] get_bytes(String returnType, int index) throws Exception {
        api.dpmm = get_dpmm();
        api.width = get_inches((float) spinWidth.getValue());
        api.height = get_inches((float) spinHeight.getValue());
        api.index = index;
        api.returnType = returnType;
        return api.getBytesRequest(txt.getText());
    }

    /**
     * Reads the page index from the bottom text field. Typing 3 requests index 2, and the default
     * of 1 gives index 0.
     */
    public byte[] get_bytes(String returnType) throws Exception {
        // the index field is 1-based, the request index is 0-based
        int index = Convert.toInt(txtIndex.getText(), 1) - 1;
        return get_bytes(returnType, index);
    }

    private JButton btnPNG;
    private JButton btnPdf;
    private JButton btnPrint;
    private JButton btnRedraw;
    private JButton btnTxt;
    private JComboBox<String> cbDensity;
    private JComboBox<String> cbInches;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSlider jSlider1;
    private JLabel lblPage;
    private JPanel panelBottom;
    private JPanel panelPrincipal;
    private JPanel panelTop;
    private JPanel panelView;
    private JPanel panelZpl;
    private JSpinner spinHeight;
    private JSpinner spinWidth;
    private JSplitPane splitPane;
    private JTextArea txt;
    private JTextField txtIndex;
    private JLabel view;

}
