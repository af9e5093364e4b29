/*
 * Swing panel that shows the pages of a PDF template stacked in a scrollable column, with a
 * toolbar for opening, printing and inserting pictures and a bottom bar with a page counter and
 * zoom slider. createPages renders each page of the template's cached document into a PDPageView,
 * while cuts and images live in a NodesModel whose list events schedule runContenedorUI to switch
 * between the empty placeholder and the page view and to enable the toolbar. A single focused node
 * is moved with the arrow keys, removed with Delete and duplicated with Ctrl+C/Ctrl+V through the
 * container's key listener. A scroll bar listener derives the current page number from the scroll
 * position.
 */
package zaldetra.components;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BoundedRangeModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Files;

import net.miginfocom.swing.MigLayout;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.model.NodesModel;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;
import zaldetra.utils.SwingUtil;

public class PDPanelView extends JPanel {

    /**
     * Pages in display order, kept in step with the children of contenedor by addPage and
     * clearPages; each view is built with its page index.
     */
    private List<PDPageView> pages = new ArrayList<>();
    /**
     * Holds the cuts and images; setModel swaps it and moves listDataListener to the new model.
     */
    NodesModel nodes = new NodesModel();
    /**
     * Node that arrow keys move and Delete removes; null when nothing is selected, and reset by
     * clearPages and by any removal from the model.
     */
    PDNodeView focus;
    private Paginacion paginacion = new Paginacion();

    /**
     * One-shot flag: when true at createPages, the first page's media box becomes a full-page cut,
     * after which addCutExtra sets it back to false.
     */
    public boolean crear_cut_default;
    private javax.swing.JButton btnInsertImg;
    private javax.swing.JButton btnOpen;
    private javax.swing.JButton btnPrint;
    public javax.swing.JPanel contenedor;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JLabel lblEmpty;
    private javax.swing.JLabel lblMensaje;
    private javax.swing.JLabel lblPaginaActual;
    public javax.swing.JLabel lblPaginas;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelCenter;
    private javax.swing.JPanel panelTop;
    private javax.swing.JScrollPane scrollPag;

    /**
     * initComponents must run first because it creates every widget field used below; the
     * MigLayout then replaces the CardLayout it gave contenedor so pages stack in one centered
     * column 40px apart.
     */
    public PDPanelView() {
        initComponents();
        MigLayout layout = new MigLayout(
                "al center center, wrap 1, gap 40px");
        this.contenedor.setLayout(layout);
        // A 16 pixel step makes the mouse wheel scroll faster than the one pixel default.
        this.scrollPag.getVerticalScrollBar().setUnitIncrement(16);
        this.scrollPag.getVerticalScrollBar().addAdjustmentListener(paginacion);
        this.nodes.addListDataListener(listDataListener);

        // Maps every slider value from minimum to maximum to its own label, so each zoom step from
        // 1 to 10 is printed.
        Hashtable labelTable = new Hashtable();
        for (int i = this.jSlider1.getMinimum(); i <= this.jSlider1.getMaximum(); i++) {
            labelTable.put(i, new JLabel(String.valueOf(i)));
        }
        this.jSlider1.setLabelTable(labelTable);
        // Stays hidden until pages exist; runContenedorUI shows it together with the scroll pane.
        lblMensaje.setVisible(false);
    }

    /** Panel ligado a la plantilla: sus imagenes se estampan y sus cortes se usan. */
    public PDPanelView(PdfTemplate template) {
        // this() has already registered the list listener on the default model, so the template is
        // bound to that same model.
        this();
        nodes.setTemplate(template);
    }

    private void initComponents() {

        panelBottom = new javax.swing.JPanel();
        jSlider1 = new javax.swing.JSlider();
        jPanel2 = new javax.swing.JPanel();
        lblPaginaActual = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        lblPaginas = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        panelCenter = new javax.swing.JPanel();
        lblEmpty = new javax.swing.JLabel();
        scrollPag = new javax.swing.JScrollPane();
        contenedor = new javax.swing.JPanel();
        panelTop = new javax.swing.JPanel();
        btnOpen = new javax.swing.JButton();
        btnPrint = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        btnInsertImg = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        lblMensaje = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        panelBottom.setBackground(new java.awt.Color(255, 255, 255));
        panelBottom.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.lightGray));

        // Range 1 to 10 is the zoom scale handed to PDPageView.renderImg by setScale.
        jSlider1.setMaximum(10);
        jSlider1.setMinimum(1);
        jSlider1.setPaintLabels(true);
        jSlider1.setValue(1);
        jSlider1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0,
                10));
        jSlider1.setPreferredSize(new java.awt.Dimension(170, 20));
        jSlider1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jSlider1StateChanged(evt);
            }
        });

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 0, 8, 0));
        jPanel2.setOpaque(false);

        // The counter reads 0 / 0 until the scroll bar listener first fires.
        lblPaginaActual.setText("0");
        jPanel2.add(lblPaginaActual);

        jLabel1.setText("/");
        jPanel2.add(jLabel1);

        lblPaginas.setText("0");
        jPanel2.add(lblPaginas);

        jLabel2.setText("zoom");

        var panelBottomLayout = new javax.swing.GroupLayout(panelBottom);
        panelBottom.setLayout(panelBottomLayout);
        panelBottomLayout.setHorizontalGroup(
                panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(panelBottomLayout.createSequentialGroup()
                                .addContainerGap(286, Short.MAX_VALUE)
                                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                                .addComponent(jLabel2)
                                .addGap(4, 4, 4)
                                .addComponent(jSlider1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        panelBottomLayout.setVerticalGroup(
                panelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jSlider1, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        add(panelBottom, java.awt.BorderLayout.PAGE_END);

        panelCenter.setOpaque(false);
        // Holds both the placeholder and the scroll pane; runContenedorUI picks one by toggling
        // visibility rather than by CardLayout.show.
        panelCenter.setLayout(new java.awt.CardLayout());

        lblEmpty.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblEmpty.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf.png")));
        var bundle = ResourceBundle.getBundle("zaldetra/lang/string");
        lblEmpty.setText(bundle.getString("PaguinasPanel.lblInitView")); // NOI18N
        lblEmpty.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblEmpty.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        panelCenter.add(lblEmpty, "card4");

        contenedor.setBackground(new java.awt.Color(238, 238, 238));
        contenedor.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                contenedorKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                contenedorKeyReleased(evt);
            }
        });
        contenedor.setLayout(new java.awt.CardLayout());
        scrollPag.setViewportView(contenedor);

        panelCenter.add(scrollPag, "card2");

        add(panelCenter, java.awt.BorderLayout.CENTER);

        panelTop.setForeground(java.awt.Color.white);
        panelTop.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        btnOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/pdf-file-28.png"))); // NOI18N
        btnOpen.setEnabled(false);
        btnOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOpenActionPerformed(evt);
            }
        });
        panelTop.add(btnOpen);

        btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/printer_28.png"))); // NOI18N
        btnPrint.setEnabled(false);
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });
        panelTop.add(btnPrint);

        jLabel3.setText("|");
        panelTop.add(jLabel3);

        btnInsertImg.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zaldetra/img/picture-28.png"))); // NOI18N
        btnInsertImg.setEnabled(false);
        btnInsertImg.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInsertImgActionPerformed(evt);
            }
        });
        panelTop.add(btnInsertImg);

        jLabel4.setText("|");
        panelTop.add(jLabel4);

        lblMensaje.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        lblMensaje.setText(bundle.getString("select_area_crea_etiqueta")); // NOI18N
        panelTop.add(lblMensaje);

        add(panelTop, java.awt.BorderLayout.PAGE_START);

    }

    /**
     * Intermediate values during a drag are ignored, so every page is re-rendered only once, when
     * the knob is released.
     */
    private void jSlider1StateChanged(javax.swing.event.ChangeEvent evt) {
        JSlider source = (JSlider) evt.getSource();
        if (!source.getValueIsAdjusting()) {
            int value = source.getValue();
            setScale(value);
        }
    }

    /**
     * Arrow keys move the focused node one unit; consuming the event keeps the scroll pane from
     * also scrolling on the same key.
     */
    private void contenedorKeyPressed(java.awt.event.KeyEvent evt) {
        if (this.coordinateFocus(evt, 1, this.getFocus())) {
            evt.consume();
        }
    }

    private void btnPrintActionPerformed(java.awt.event.ActionEvent evt) {
        toPrintActionPerformed(evt);
    }

    private void btnInsertImgActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            addPicture();
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Delete acts on release; the model's removal event then runs intervalRemoved, which clears
     * focus.
     */
    private void contenedorKeyReleased(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && focus != null) {
            nodes.removeNode(focus);
        }
    }

    /**
     * Forwards to openFileActionPerformed, which does nothing here, so a subclass overriding that
     * method receives the click.
     */
    private void btnOpenActionPerformed(java.awt.event.ActionEvent evt) {
        openFileActionPerformed(evt);
    }

    // <editor-fold defaultstate="collapsed" desc="Opens">
    public void openFileActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Empty here; btnPrint's click ends in this method, so overriding it supplies the print
     * action.
     */
    public void toPrintActionPerformed(java.awt.event.ActionEvent evt) {
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Paginas">
    public void createPages(PdfTemplate template) throws Exception {
        // template.pdfDocCache must already hold a loaded document; one renderer serves every page
        // view, and clearPages runs first so a second call replaces the old pages instead of
        // appending.
        Log.d("PdfPanel.createPages(%s)", template.pdfFileCache);
        PDFRenderer pdfRenderer = new PDFRenderer(template.pdfDocCache);
        clearPages();
        for (int i = 0; i < template.pdfDocCache.getNumberOfPages(); i++) {
            PDPage page = template.pdfDocCache.getPage(i);
            // Called for each page but acts only on the first, because addCutExtra resets
            // crear_cut_default.
            addCutExtra(page);
            PDPageView view = new PDPageView(pdfRenderer, page, i);
            addPage(view);
        }
    }

    /**
     * Media box sizes are PDF points cast down to int, so a 595.28 by 841.89 page gives a 595 by
     * 841 cut; an existing first cut is resized in place instead of adding a new one.
     */
    private void addCutExtra(PDPage page) {
        if (this.crear_cut_default) {
            var w = page.getMediaBox().getWidth();
            var h = page.getMediaBox().getHeight();
            if (this.nodes.cuts.isEmpty()) {
                addCut(new PdfCut(0, 0, (int) w, (int) h));
            } else {
                var cut = this.nodes.cuts.get(0);
                cut.setX(0);
                cut.setY(0);
                cut.setWidth((int) w);
                cut.setHeight((int) h);
                this.nodes.cuts.set(0, cut);
            }
            this.crear_cut_default = false;
        }
    }

    /**
     * Visibility is compared first so components are toggled only on a change between empty and
     * non-empty; it runs directly from clearPages and requestFocus and through invokeLater from
     * addPage and model events.
     */
    final Runnable runContenedorUI = new Runnable() {
        @Override
        public void run() {
            if (pages.isEmpty()) {
                if (!lblEmpty.isVisible()) {
                    lblEmpty.setVisible(true);
                    lblMensaje.setVisible(false);
                    scrollPag.setVisible(false);
                }
            } else {
                if (!scrollPag.isVisible()) {
                    scrollPag.setVisible(true);
                    lblMensaje.setVisible(true);
                    lblEmpty.setVisible(false);
                }
            }
            enabledTopButtons(!pages.isEmpty());
            // updateUI re-applies the look and feel to contenedor, which makes it lay out and
            // repaint with the current pages and nodes.
            contenedor.updateUI();
        }
    };

    /**
     * btnOpen starts disabled and this is the only place that enables it.
     */
    public void enabledOpenButton(boolean b) {
        this.btnOpen.setEnabled(b);
    }

    public void enabledTopButtons(boolean b) {
        this.btnPrint.setEnabled(b);
        this.btnInsertImg.setEnabled(b);
    }

    /**
     * Returns the live list, so callers changing it bypass contenedor and the refresh in
     * runContenedorUI.
     */
    public List<PDPageView> pages() {
        return pages;
    }

    public void clearPages() {
        Log.d("PdfPanel.clearPages()");
        pages.clear();
        contenedor.removeAll();
        clearFocus();
        runContenedorUI.run();
    }

    /**
     * The view gets its panel before rendering; paintBorde reads the template's start and end
     * pages, so nodes.template() must return a template here.
     */
    public void addPage(PDPageView view) {
        pages.add(view);
        contenedor.add(view);
        view.setPanel(this);
        view.renderImg();
        view.paintBorde(nodes.template().paguinaInicio, nodes.template().paguinaFin);
        EventQueue.invokeLater(runContenedorUI);
    }

    /**
     * Passes the same page range to every page view.
     */
    public void paintBorde(int paguinaInicio, int paguinaFin) {
        for (PDPageView paguina : pages) {
            paguina.paintBorde(paguinaInicio, paguinaFin);
        }
    }
    // </editor-fold>

    final ListDataListener listDataListener = new ListDataListener() {
        // Every model change only schedules a UI refresh on the event thread; removal also clears
        // focus since the focused node may be the one removed.
        @Override
        public void intervalAdded(ListDataEvent e) {
            EventQueue.invokeLater(runContenedorUI);
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            PDPanelView.this.clearFocus();
            EventQueue.invokeLater(runContenedorUI);
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            EventQueue.invokeLater(runContenedorUI);
        }
    };

    /**
     * Setting the current model again returns early so the listener is not registered twice; focus
     * is neither cleared nor is the view refreshed.
     */
    public void setModel(NodesModel model) {
        if (this.nodes == model) {
            return;
        }
        this.nodes.removeListDataListener(listDataListener);
        model.addListDataListener(listDataListener);
        this.nodes = model;
    }

    /**
     * Cuts of 10 units or less in either dimension are dropped, so 10 by 50 is rejected while 11
     * by 11 is kept and focused.
     */
    public void addCut(PdfCut cut) {
        var w = cut.getWidth();
        var h = cut.getHeight();
        if (w > 10 && h > 10) {
            nodes.cuts.add(cut);
            requestFocusCut(this.nodes.cuts.size() - 1);
        }
    }

    /**
     * Gives null instead of throwing for an index outside the cut list.
     */
    public PdfCut getCut(int index) {
        return index > -1 && index < nodes.cuts.size() ? this.nodes.cuts.get(index) : null;
    }

    public void requestFocusCut(int index) {
        if (index != -1 && index < nodes.cuts.size()) {
            requestFocus(this.nodes.cuts.get(index));
        }
    }

    /**
     * count includes the original cut, so count minus one copies are stacked below it: page height
     * 842, y 100, height 200 gives p_h 742, count 3 and copies at y 300 and 500; a cut of height 0
     * makes the division throw ArithmeticException, and each accepted copy takes focus in turn.
     */
    public void duplicateCutDown(PdfCut cut, PDRectangle page) {
        int p_h = (int) (page.getHeight() - cut.getY());
        int count = p_h / cut.getHeight();
        int y_aux = cut.getY();
        for (int i = 1; i < count; i++) {
            PdfCut newCut = cut.clone();
            y_aux += cut.getHeight();
            newCut.setY(y_aux);
            addCut(newCut);
        }
    }

    /**
     * Uses the first page's media box for every page and does nothing when no pages are loaded.
     */
    public void duplicateCutDown(PdfCut cut) {
        if (pages.isEmpty()) {
            return;
        }
        duplicateCutDown(cut, pages.get(0).getMediaBox());
    }

    /**
     * Only focuses the cut; no menu is shown here.
     */
    public void openMenu(Point location, PdfCut cut) {
        requestFocus(cut);
    }

    /**
     * Created on first use and reused, so each dialog opens in the directory chosen last time.
     */
    JFileChooser chooserPicture;

    public void addPicture() throws Exception {
        if (chooserPicture == null) {
            chooserPicture = SwingUtil.chooser(null);
            chooserPicture.setFileFilter(new FileNameExtensionFilter("JPG, JPEG, PNG, BMP", "jpg", "jpeg", "png", "bmp"));
        }
        if (chooserPicture.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            addPicture(chooserPicture.getSelectedFile());
        }
    }

    /**
     * With no pages the raw bytes alone build the image node; otherwise the image is decoded and,
     * if wider than the first page, scaled to its width: page 612, image 1224 by 800 gives dw 0.5
     * and a 612 by 400 node at 0,0, while narrower images keep their pixel size.
     */
    public void addPicture(File file) throws Exception {
        byte[] data = Files.readByteArray(file);
        if (pages.isEmpty()) {
            addPicture(new PdfImg(data));
        } else {
            PDRectangle size = pages.get(0).getMediaBox();
            try (var is = new ByteArrayInputStream(data)) {
                BufferedImage img = ImageIO.read(is);
                if (img.getWidth() > size.getWidth()) {
                    float dw = size.getWidth() / img.getWidth();
                    int w = (int) (img.getWidth() * dw);
                    int h = (int) (img.getHeight() * dw);
                    addPicture(new PdfImg(0, 0, w, h, data, img));
                } else {
                    int w = img.getWidth();
                    int h = img.getHeight();
                    addPicture(new PdfImg(0, 0, w, h, data, img));
                }
            }
        }
    }

    /**
     * The added image becomes the focused node.
     */
    public void addPicture(PdfImg img) {
        nodes.images.add(img);
        requestFocusImg(nodes.images.size() - 1);
    }

    public void requestFocusImg(int index) {
        if (index != -1 && index < nodes.images.size()) {
            requestFocus(nodes.images.get(index));
        }
    }

    public void openMenu(Point location, PdfImg img) {
        requestFocus(img);
    }

    public int getScaleValue() {
        return jSlider1.getValue();
    }

    /**
     * Estimates the page from the scroll fraction, assuming equal page heights: 3 pages, maximum
     * 3000 and value 1500 give 1500 * 3 / 3000 + 1 = 2.
     */
    class Paginacion implements AdjustmentListener {

        JScrollBar scrollBar;

        public void adjustmentValueChanged(AdjustmentEvent e) {
            scrollBar = (JScrollBar) e.getAdjustable();
            BoundedRangeModel brm = scrollBar.getModel();
            int value = 0;
            int unitIncrement = scrollBar.getUnitIncrement();
            int blockIncrement = scrollBar.getBlockIncrement();
            int extent = brm.getExtent();
            int maximum = brm.getMaximum();
            value = brm.getValue();

            int paginas = pages().size();
            int curr = ((value * paginas) / maximum) + 1;
            lblPaginaActual.setText(String.valueOf(curr));
            lblPaginas.setText(String.valueOf(paginas));
        }
    }

    /**
     * Re-renders every page at the new scale.
     */
    public void setScale(int scale) {
        for (PDPageView paguina : pages) {
            paguina.renderImg(scale);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Eventos Focus">
    public PDNodeView getFocus() {
        return this.focus;
    }

    /**
     * Refreshes synchronously and then gives contenedor keyboard focus, which its key listener
     * needs to receive arrows, Delete and copy/paste keys.
     */
    public void requestFocus(PDNodeView focus) {
        Log.d("PdfPanel.requestFocus(%s)", focus);
        this.focus = focus;
        this.runContenedorUI.run();
        this.contenedor.requestFocus();
    }

    /**
     * Only clears the field; no refresh is run.
     */
    public void clearFocus() {
        Log.d("PdfPanel.clearFocus()");
        this.focus = null;
    }

    /**
     * Dispatches on the node's runtime type; nodes that are neither images nor cuts are ignored.
     */
    public void openMenu(Point location, PDNodeView nodo) {
        if (nodo instanceof PdfImg) {
            openMenu(location, (PdfImg) nodo);
        } else if (nodo instanceof PdfCut) {
            openMenu(location, (PdfCut) nodo);
        }
    }

    /**
     * Node copied with Ctrl+C; each paste replaces it with the new clone, so repeated pastes
     * cascade.
     */
    PDNodeView ctrlv;

    /**
     * Returns true when the key was handled so the caller consumes it; val is the step in node
     * units, and each move fires contentsChanged, which schedules a refresh.
     */
    public boolean coordinateFocus(java.awt.event.KeyEvent evt, int val, PDNodeView node) {
        Log.d("PdfPanel.coordinateFocus(%s)", evt.getKeyCode());
        if (node == null) {
            return false;
        }
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                node.setX(node.getX() - val);
                nodes.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_UP:
                node.setY(node.getY() - val);
                nodes.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_RIGHT:
                node.setX(node.getX() + val);
                nodes.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_DOWN:
                node.setY(node.getY() + val);
                nodes.fireContentsChanged(node);
                return true;
            case KeyEvent.VK_C:
                // Without Ctrl a plain C or V is not handled and returns false.
                if ((evt.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                    return false;
                }
                this.ctrlv = node;
                return true;
            case KeyEvent.VK_V:
                if ((evt.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                    return false;
                }
                // The clone is offset 20 right and down, added to the model and focused: a node
                // copied at 100,50 pastes at 120,70, then 140,90; with nothing copied the key
                // still counts as handled.
                if (this.ctrlv != null) {
                    this.ctrlv = this.ctrlv.clone();
                    this.ctrlv.setX(this.ctrlv.getX() + 20);
                    this.ctrlv.setY(this.ctrlv.getY() + 20);
                    this.nodes.addNode(this.ctrlv);
                    requestFocus(this.ctrlv);
                }
                return true;
            default:
                return false;
        }
    }
    // </editor-fold>
}
