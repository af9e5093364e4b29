/*
 * Provides translated strings and locale-specific icons through one shared instance, to which the
 * static helpers forward. The instance initializer logs the detected language in debug mode and
 * loads the resource bundle. Icons are looked up first in a folder named after the JVM's
 * user.language and then in the common image folder.
 */
package zaldetra.lang;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import zaldetra.utils.Log;

public final class Lang {

    /**
     * If the property is unset, string concatenation puts the text "null" into pack_imgs_lang.
     */
    final String language = System.getProperty("user.language");
    final String pack_imgs = "/zaldetra/img/";
    final String pack_imgs_lang = pack_imgs + language + "/";

    {
        if (Log.isDebug()) {
            Log.d("Lang.init(language : '%s', pack_imgs : '%s', pack_imgs_lang : '%s')",
                    language, pack_imgs, pack_imgs_lang);
        }
        // Runs after the three field initializers above it. Because bundle has no initializer,
        // declaring it after this block does not reset the value reload assigns.
        reload();
    }

    ResourceBundle bundle;

    private Lang() {
    }

    public void reload() {
        // getBundle picks the bundle for the default locale and throws MissingResourceException if
        // none exists.
        this.bundle = ResourceBundle.getBundle("zaldetra/lang/string");
    }

    public boolean containsKey(String key) {
        return this.bundle.containsKey(key);
    }

    public String trans(String key, Object... args) {
        String str = trans(key);
        // MessageFormat replaces numbered placeholders, so "{0} of {1}" with 3 and 5 gives "3 of
        // 5"; a single quote in the text acts as an escape.
        return MessageFormat.format(str, args);
    }

    public String trans(String key) {
        // Throws MissingResourceException for an unknown key; has can check the key first.
        return this.bundle.getString(key);
    }

    public Icon iconToPack(String name) {
        URL src = this.getClass().getResource(pack_imgs_lang + name);
        if (src == null) {
            src = this.getClass().getResource(pack_imgs + name);
        }
        if (src == null) {
            return null;
        }
        return new ImageIcon(src);
    }

    /**
     * Created during class initialisation, so the bundle loads the first time any static helper is
     * called.
     */
    private static final Lang INSTANCE = new Lang();

    public static Lang getLang() {
        return INSTANCE;
    }

    public static String get(String key, Object... args) {
        return getLang().trans(key, args);
    }

    public static String get(String key) {
        return getLang().trans(key);
    }

    public static boolean has(String key) {
        return getLang().containsKey(key);
    }

    public static Icon getIcon(String name) {
        return getLang().iconToPack(name);
    }

}
