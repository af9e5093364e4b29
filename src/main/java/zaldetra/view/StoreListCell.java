/*
 * Renders one store per list row and maps clicks on its labels to actions. One panel is reused for
 * every row: getListCellRendererComponent rewrites its labels and returns it. Images come from a
 * static cache filled by background downloads, which repaint the list when done. mousePressed
 * takes the store and the clicked label, then either opens a link built from the value or copies
 * the value to the clipboard with a short toast.
 */
package zaldetra.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import juno.concurrent.Dispatcher;
import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import zaldetra.components.ResizedIcon;
import zaldetra.components.Toast;
import zaldetra.lang.Lang;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;
import zaldetra.utils.Utils;

/**
 * Renglon de una tienda: imagen, pagina, telefono, whatsapp y correo; cada dato se abre o se copia.
 */
class StoreListCell extends JPanel implements ListCellRenderer<StoreDialog.Store> {

    /**
     * Even rows use the first color and odd rows the second, giving alternating stripes.
     */
    static final Color COLOR_DEFAULT_1 = Color.decode("#FAFAFA");
    static final Color COLOR_DEFAULT_2 = Color.decode("#FFFFFF");
    static final Color COLOR_LINK = Color.decode("#1565C0");

    /**
     * Shared by all cells and keyed by image url. A null value means the download is still running
     * or has failed.
     */
    private static final Map<String, ImageIcon> CACHE = new HashMap<>();

    final JLabel lblImage = new JLabel();
    final JLabel lblPage = link(), lblPhone = link(), lblWhatsapp = link(), lblEmail = link();
    final JLabel lblPageCopy = copy(), lblPhoneCopy = copy(), lblWhatsappCopy = copy(), lblEmailCopy = copy();

    StoreListCell() {
        // The first column is fixed at 200 px for the image, which spans the four label rows.
        super(new MigLayout("insets 8 10 8 10", "[200!]16[][grow][]", "[]"));
        // 200x100 matches the size that downloaded images are rescaled to.
        add(lblImage, "spany 4, h 100!");
        fila("StoreListCell.pagina", lblPage, lblPageCopy);
        fila("StoreListCell.telefono", lblPhone, lblPhoneCopy);
        fila("StoreListCell.whatsapp", lblWhatsapp, lblWhatsappCopy);
        fila("StoreListCell.correo", lblEmail, lblEmailCopy);
    }

    private void fila(String key, JLabel valor, JLabel copiar) {
        JLabel titulo = new JLabel(Lang.get(key));
        titulo.setFont(titulo.getFont().deriveFont(Font.BOLD));
        add(titulo, "right");
        add(valor);
        add(copiar, "wrap");
    }

    private static JLabel link() {
        JLabel lbl = new JLabel();
        lbl.setForeground(COLOR_LINK);
        return lbl;
    }

    private static JLabel copy() {
        return new JLabel(Lang.get("StoreListCell.copiar"));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends StoreDialog.Store> list, StoreDialog.Store value, int index, boolean isSelected, boolean cellHasFocus) {
        // The same panel serves every row, so every field is set on each call and nothing from a
        // previous row can remain.
        setBackground(index % 2 == 0 ? COLOR_DEFAULT_1 : COLOR_DEFAULT_2);
        loadImage(value.imageUrl, list);
        // Values longer than 50 characters are shortened for display; clicks and copies use the
        // full value.
        lblPage.setText(Strings.abbreviate(value.pageUrl, 50));
        lblPhone.setText(Strings.abbreviate(value.phone, 50));
        lblWhatsapp.setText(Strings.abbreviate(value.whatsapp, 50));
        lblEmail.setText(Strings.abbreviate(value.email, 50));
        return this;
    }

    /**
     * Dispatch is by component identity, so src must be one of this cell's own labels. Clicking
     * the image opens the page, just like its link.
     */
    void mousePressed(StoreDialog.Store value, Component src) {
        if (src == lblPage || src == lblImage) {
            Sys.openUrl(Utils.urlOf(value.pageUrl));
        } else if (src == lblPhone) {
            // Phone numbers go through clearNumberPhone before encoding, both here and for the
            // send link below.
            Sys.openUrl("tel:" + encode(Utils.clearNumberPhone(value.phone)));
        } else if (src == lblWhatsapp) {
            Sys.openUrl("https://api.whatsapp.com/send/?phone=" + encode(Utils.clearNumberPhone(value.whatsapp)) + "&text&type=phone_number&app_absent=0");
        } else if (src == lblEmail) {
            Sys.openUrl("mailto:" + encode(value.email));
        } else if (src == lblPageCopy) {
            copiar(value.pageUrl);
        } else if (src == lblPhoneCopy) {
            copiar(value.phone);
        } else if (src == lblWhatsappCopy) {
            copiar(value.whatsapp);
        } else if (src == lblEmailCopy) {
            copiar(value.email);
        }
    }

    private static String encode(String s) {
        // Form encoding in UTF-8: spaces become '+', and characters such as '@' become percent
        // escapes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void copiar(String text) {
        SwingUtil.copyToClipboard(text);
        // The toast shows the copied text for 3000 ms.
        Toast.makeToast(this, text, 3000).show();
    }

    private void loadImage(String url, JList<?> list) {
        // Any entry, even null, prevents a new request; a null entry leaves the label without an
        // image.
        if (CACHE.containsKey(url)) {
            lblImage.setIcon(CACHE.get(url));
            return;
        }
        lblImage.setIcon(null);
        // un url que falla queda en null para no volver a pedirlo
        CACHE.put(url, null);
        Dispatcher.getInstance().newAsync(() -> ResizedIcon.rescaleImage(ImageIO.read(new URL(url)), 200, 100))
                .execute(icon -> {
                    CACHE.put(url, icon);
                    // Repainting makes the list render its rows again, and they now find the icon
                    // in the cache.
                    list.repaint();
                }, error -> System.err.println(error.getMessage()));
    }
}
