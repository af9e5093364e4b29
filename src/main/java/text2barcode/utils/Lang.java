/*
 * Process-wide holder of localized text and localized icons. The single instance loads the string
 * bundle when the class loads, and the static helpers all forward to it. Icons are looked up first
 * in a folder named after the user's language and then in the shared image folder.
 */
package text2barcode.utils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class Lang {

    /**
     * Read once; a language of "es" gives subImgsPack "text2barcode/img/es/".
     */
    final String language = System.getProperty("user.language");
    final String langPack = "text2barcode/lang/string";
    final String imgsPack = "text2barcode/img/";
    final String subImgsPack = imgsPack + language + "/";

    ResourceBundle bundle;

    private Lang() {
        if (Log.isDebug()) {
            Log.d("Lang.init: language='%s' imgsPack='%s' subImgsPack='%s'", language, imgsPack, subImgsPack);
        }
        this.reload();
    }

    public void reload() {
        // Looks up the bundle for the default locale and replaces the current one.
        this.bundle = ResourceBundle.getBundle(langPack);
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    public String trans(String key, Object... args) {
        String str = this.trans(key);
        // Fills {0}, {1} and so on in order: "Saved {0} files" with 3 gives "Saved 3 files". A
        // single quote in the text starts a quoted section.
        return MessageFormat.format(str, args);
    }

    public String trans(String key) {
        // A missing key throws MissingResourceException; call has(key) first when a key may be
        // absent.
        return bundle.getString(key);
    }

    public Icon icon(String name) {
        URL src = ClassLoader.getSystemResource(subImgsPack + name);
        // Fall back to the default image folder
        if (src == null) {
            src = ClassLoader.getSystemResource(imgsPack + name);
        }
        if (src == null) {
            // Null when neither folder has the image.
            return null;
        } else {
            return new ImageIcon(src);
        }
    }

    private static final Lang INSTANCE = new Lang();

    public static Lang getLang() {
        return INSTANCE;
    }

    public static String get(String key, Object... args) {
        return Lang.getLang().trans(key, args);
    }

    public static String get(String key) {
        return Lang.getLang().trans(key);
    }

    public static boolean has(String key) {
        return Lang.getLang().containsKey(key);
    }

    public static Icon getIcon(String name) {
        return Lang.getLang().icon(name);
    }

}
