/*
 * Renders each Store in a Swing JList as one reused panel: an image on the left, four values (page
 * URL, phone, WhatsApp, email) in the middle, and a column of open and copy icons on the right.
 * getListCellRendererComponent refills the same labels for every row and asks loadImage for the
 * picture. loadImage reads a static map shared by all instances, keyed by image URL; on a miss it
 * fetches and scales the image as a task on IMAGE_DISPATCHER, then repaints the list so the row is
 * drawn again from the map. No mouse listeners are attached here. mousePressed has to be called
 * with the component that was hit, and it either opens a page, tel:, WhatsApp or mailto link
 * through Sys.openUrl or copies the value to the clipboard and shows a toast.
 */
package text2barcode.app.store;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import juno.concurrent.Dispatcher;
import juno.util.Strings;

import zaldetra.components.ResizedIcon;
import zaldetra.components.Toast;
import zaldetra.utils.Utils;

import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;

/**
 * One instance serves every row. Swing calls the renderer, paints the returned panel, then reuses
 * it for the next row. The labels therefore keep no per-row state between calls, and everything a
 * row shows has to come from the Store passed in.
 */
public class StoreListCell extends JPanel implements ListCellRenderer<Store> {

    /**
     * Shared by all cells. loadImage gives it each uncached image fetch as a task, together with a
     * result callback and an error callback.
     */
    public static final Dispatcher IMAGE_DISPATCHER = Dispatcher.getInstance();

    /**
     * Static, so every StoreListCell sees the same icons. It is keyed by the exact URL string, and
     * a null value marks a URL whose fetch failed. Wrapping in Collections.synchronizedMap keeps
     * single get, put and containsKey calls consistent if fetch tasks run on other threads, but a
     * containsKey followed by get is not one atomic step.
     */
    private static final Map<String, ImageIcon> LRU_CACHE = Collections.synchronizedMap(new HashMap<>());
    /**
     * Row stripes: even indexes get COLOR_DEFAULT_1 and odd indexes get COLOR_DEFAULT_2 (see
     * getListCellRendererComponent).
     */
    public static final Color COLOR_DEFAULT_1 = Color.decode("#FAFAFA");
    public static final Color COLOR_DEFAULT_2 = Color.decode("#FFFFFF");
    public static final Color COLOR_ENTERED = Color.decode("#BBDEFB");

    /**
     * Creates new form StoreListCell
     */
    public StoreListCell() {
        // Builds the whole component tree once. Rendering afterwards only changes texts, icons and
        // the background.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // jLabel1 to jLabel4 receive caption texts below and never change after that. lblPage,
        // lblPhone, lblWhatsaap and lblEmail receive placeholder texts that every render
        // overwrites.
        lblImage = new JLabel();
        infoPane = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        lblPage = new JLabel();
        lblPhone = new JLabel();
        lblWhatsaap = new JLabel();
        jLabel4 = new JLabel();
        jLabel1 = new JLabel();
        lblEmail = new JLabel();
        jPanel1 = new JPanel();
        lblPageLink = new JLabel();
        lblPageCopy = new JLabel();
        lblPhoneCopy = new JLabel();
        lblPhoneLink = new JLabel();
        lblWhatsappLink = new JLabel();
        lblWhatsappCopy = new JLabel();
        lblEmailLink = new JLabel();
        lblEmailCopy = new JLabel();

        lblImage.setHorizontalAlignment(SwingConstants.CENTER);

        // Transparent so the striped background set on the outer panel shows through behind the
        // text column.
        infoPane.setOpaque(false);

        jLabel2.setFont(new Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        // getString throws MissingResourceException when a key is absent from this bundle, which
        // would abort construction of the cell.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel2.setText(bundle.getString("StoreListCell.jLabel2.text")); // NOI18N

        jLabel3.setFont(new Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText(bundle.getString("StoreListCell.jLabel3.text")); // NOI18N

        lblPage.setFont(new Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        lblPage.setText(bundle.getString("StoreListCell.lblPage.text")); // NOI18N

        lblPhone.setFont(new Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        lblPhone.setText(bundle.getString("StoreListCell.lblPhone.text")); // NOI18N

        lblWhatsaap.setFont(new Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        lblWhatsaap.setText(bundle.getString("StoreListCell.lblWhatsaap.text")); // NOI18N

        jLabel4.setFont(new Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText(bundle.getString("StoreListCell.jLabel4.text")); // NOI18N

        jLabel1.setFont(new Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText(bundle.getString("StoreListCell.jLabel1.text")); // NOI18N

        lblEmail.setFont(new Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        lblEmail.setText(bundle.getString("StoreListCell.lblEmail.text")); // NOI18N

        GroupLayout infoPaneLayout = new GroupLayout(infoPane);
        infoPane.setLayout(infoPaneLayout);
        // Two columns. The captions share a preferred width of 80 that may grow, and the values
        // follow at their natural width after a related gap.
        infoPaneLayout.setHorizontalGroup(
                infoPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(infoPaneLayout.createSequentialGroup()
                        .addGap(17, 17, 17)
                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblEmail)
                                .addComponent(lblPage)
                                .addComponent(lblPhone)
                                .addComponent(lblWhatsaap))
                        .addContainerGap())
        );
        // Four rows of 20 pixels with related gaps between them and 4 pixels above and below.
        // jLabel2 starts at the top beside lblPage, and the baseline pairs are jLabel3 with
        // lblPhone, jLabel4 with lblWhatsaap, and jLabel1 with lblEmail.
        infoPaneLayout.setVerticalGroup(
                infoPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(infoPaneLayout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(infoPaneLayout.createSequentialGroup()
                                        .addComponent(lblPage, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblPhone, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblWhatsaap, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(infoPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(lblEmail, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addGap(4, 4, 4))
        );

        // Transparent for the same reason as infoPane, so the icon column shares the row stripe.
        jPanel1.setOpaque(false);

        // The link and copy labels carry only an icon. Their action is decided by reference checks
        // in mousePressed, so replacing one of these objects means the matching branch there must
        // still see the new one.
        lblPageLink.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/browser_16.png"))); // NOI18N

        lblPageCopy.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N

        lblPhoneCopy.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        // The page pair gets no preferred size here; its 20-pixel size is given in the layout
        // groups below instead.
        lblPhoneCopy.setPreferredSize(new Dimension(20, 20));

        lblPhoneLink.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/phone_16.png"))); // NOI18N
        lblPhoneLink.setPreferredSize(new Dimension(20, 20));

        lblWhatsappLink.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/whatsapp_16.png"))); // NOI18N
        lblWhatsappLink.setPreferredSize(new Dimension(20, 20));

        lblWhatsappCopy.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        lblWhatsappCopy.setPreferredSize(new Dimension(20, 20));

        lblEmailLink.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/email_16.png"))); // NOI18N
        lblEmailLink.setPreferredSize(new Dimension(20, 20));

        lblEmailCopy.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        lblEmailCopy.setPreferredSize(new Dimension(20, 20));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Each Link label sits left of its Copy label with an unrelated gap between them. This
        // gives one icon row per value, in the same order as the text column: page, phone,
        // WhatsApp, email.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(lblPageLink, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(lblPageCopy, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(lblPhoneLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(lblPhoneCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                                .addComponent(lblWhatsappLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(lblWhatsappCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(lblEmailLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(lblEmailCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        // Icon rows stack top to bottom with related gaps. The last container gap may grow, so any
        // extra height ends up below the icons.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(lblPageCopy, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblPageLink, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblPhoneLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblPhoneCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblWhatsappLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblWhatsappCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(lblEmailLink, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblEmailCopy, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Outer row: a 10-pixel margin, the image fixed at 200 wide, the text panel taking all
        // remaining width, then the icon column at its preferred width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(infoPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        // The image is fixed at 100 high, matching the 200 by 100 target in getImageIconByUrl, so
        // a scaled image fills the label. Row height is the taller of the icon column and the
        // image/text group, plus 8 pixels above and below.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(lblImage, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(infoPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addGap(8, 8, 8))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the shared panel for the row at index and returns it. Only index affects the
     * background: index 4 gets COLOR_DEFAULT_1 and index 5 gets COLOR_DEFAULT_2. isSelected and
     * cellHasFocus are not read, so selected rows look the same as others. value must not be null,
     * since its fields are read directly.
     */
    @Override
    public Component getListCellRendererComponent(JList<? extends Store> list, Store value, int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(index % 2 == 0 ? COLOR_DEFAULT_1 : COLOR_DEFAULT_2);
        // For an uncached URL this clears the icon and starts a fetch. The row is drawn without an
        // image until the fetch completes and repaints list.
        loadImage(lblImage, value.imageUrl, list);
        // Each value goes through Strings.abbreviate with a limit of 50, keeping long URLs or
        // addresses from widening the text column.
        lblPage.setText(Strings.abbreviate(value.pageUrl, 50));
        lblPhone.setText(Strings.abbreviate(value.phone, 50));
        lblWhatsaap.setText(Strings.abbreviate(value.whatsapp, 50));
        lblEmail.setText(Strings.abbreviate(value.email, 50));
        return this;
    }

    /**
     * Acts on the label that was clicked, compared by reference with this cell's own labels. src
     * must therefore be a component of this same instance, and any other component does nothing.
     * index is not read. Clicking the image opens the page, just like its link icon.
     */
    public void mousePressed(int index, Store value, Component src) {
        if (src == lblPageLink || src == lblImage) {
            Sys.openUrl(Utils.urlOf(value.pageUrl));
        } else if (src == lblPhoneLink) {
            // The number passes through Utils.clearNumberPhone and is then form-encoded by the
            // one-argument URLEncoder.encode, which uses the platform default charset; the result
            // becomes a tel: URI.
            String phone = URLEncoder.encode(Utils.clearNumberPhone(value.phone));
            Sys.openUrl("tel:" + phone);
        } else if (src == lblWhatsappLink) {
            String whatsapp = URLEncoder.encode(Utils.clearNumberPhone(value.whatsapp));
            // The same cleaned and encoded number fills the phone query parameter of the WhatsApp
            // send URL; the other parameters are fixed text.
            Sys.openUrl("https://api.whatsapp.com/send/?phone=" + whatsapp + "&text&type=phone_number&app_absent=0");
        } else if (src == lblEmailLink) {
            // Form encoding turns '@' into %40 and spaces into '+', so the mailto: URI carries the
            // address in its encoded form.
            String email = URLEncoder.encode(value.email);
            Sys.openUrl("mailto:" + email);
        } else if (src == lblPageCopy) {
            // Copy branches put the raw, unabbreviated field value on the clipboard, then show
            // that same text in a toast anchored to this panel.
            SwingUtil.copyToClipboard(value.pageUrl);
            Toast.makeToast(this, value.pageUrl, 3000).show();
        } else if (src == lblPhoneCopy) {
            SwingUtil.copyToClipboard(value.phone);
            Toast.makeToast(this, value.phone, 3000).show();
        } else if (src == lblWhatsappCopy) {
            SwingUtil.copyToClipboard(value.whatsapp);
            Toast.makeToast(this, value.whatsapp, 3000).show();
        } else if (src == lblEmailCopy) {
            SwingUtil.copyToClipboard(value.email);
            Toast.makeToast(this, value.email, 3000).show();
        }
    }

    /**
     * ImageIO.read returns null when no installed reader recognizes the data, and throws
     * IOException on network or read errors. The image is then rescaled to 200 by 100 to fit
     * lblImage. The method is synchronized on this cell, so one instance performs these reads one
     * at a time.
     */
    public synchronized ImageIcon getImageIconByUrl(String url) throws IOException {
        BufferedImage bufferedImage = ImageIO.read(new URL(url));
        return ResizedIcon.rescaleImage(bufferedImage, 200, 100);
    }

    /**
     * Runs inside the dispatcher task. The check, download and put all happen under this cell's
     * lock, so two queued tasks for one URL on the same cell download it only once: the second
     * finds the entry and returns it. A URL already stored as null after a failure returns null
     * here without a new read.
     */
    public synchronized ImageIcon getImageIconByCache(String url) throws IOException {
        if (LRU_CACHE.containsKey(url)) {
            return LRU_CACHE.get(url);
        }

        // Logged only on a cache miss, right before the network read.
        Log.d("BuyConsumableListCell.getImageIconByCache %s", url);

        ImageIcon imageIcon = getImageIconByUrl(url);
        // Stored before returning, so the repaint triggered in loadImage finds the icon at the
        // first containsKey check there.
        LRU_CACHE.put(url, imageIcon);
        return imageIcon;
    }

    /**
     * Only called from the renderer, with the lblImage field passed as the label.
     */
    private void loadImage(JLabel lblImage, String url, JList list) {
        // A hit is decided by containsKey rather than by a non-null get. A URL mapped to null
        // therefore counts as cached and shows no image instead of starting a fetch on every
        // paint.
        if (LRU_CACHE.containsKey(url)) {
            lblImage.setIcon(LRU_CACHE.get(url));
            return;
        }

        // Needed because the panel is shared: without clearing, the previous row's image would be
        // painted for this row while the fetch runs.
        lblImage.setIcon(null);
        // If the same URL is rendered again before this completes, containsKey is still false and
        // another task is queued. getImageIconByCache then returns the stored icon without reading
        // again.
        IMAGE_DISPATCHER.newAsync(() -> getImageIconByCache(url))
                .execute(result -> {
                    // Setting the icon on the shared label alone does not put it in the right row.
                    // list.repaint() makes Swing call the renderer again, and that call now reads
                    // the icon from the cache.
                    lblImage.setIcon(result);
                    list.repaint();
                    return;
                }, error -> {
                    // Only the exception message is written, to standard error.
                    System.err.println(error.getMessage());
                    // a failed url is cached as null so it is not fetched again
                    LRU_CACHE.put(url, null);
                    lblImage.setIcon(null);
                    return;
                });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel infoPane;
    /**
     * The lbl fields without Link or Copy in their name are rewritten on every render. The Link
     * and Copy labels are matched by reference in mousePressed.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JLabel lblEmail;
    private JLabel lblEmailCopy;
    private JLabel lblEmailLink;
    private JLabel lblImage;
    private JLabel lblPage;
    private JLabel lblPageCopy;
    private JLabel lblPageLink;
    private JLabel lblPhone;
    private JLabel lblPhoneCopy;
    private JLabel lblPhoneLink;
    private JLabel lblWhatsaap;
    private JLabel lblWhatsappCopy;
    private JLabel lblWhatsappLink;
    // End of variables declaration//GEN-END:variables
}
