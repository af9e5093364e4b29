/*
 * Static helpers for checking IPv4 text and for reflection by class name. Names are resolved with
 * `Class.forName`, so an unknown name throws `ClassNotFoundException`.
 */
package text2barcode.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Pattern;

public final class Utils {

    /**
     * Four dot-separated numbers from 0 to 255. The 1?\d?\d branch covers 0 to 199, including two
     * digits with a leading zero such as 07.
     */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "\\b(?:(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)\\b");

    private Utils() {
    }

    public static boolean isIP(String s) {
        // Trims first and requires a full match; null gives false.
        return s != null && IP_PATTERN.matcher(s.trim()).matches();
    }

    /** Metodo publico {@code name} con un parametro de la clase {@code paramClassName}. */
    public static Method getMethod(Class<?> cls, String name, String paramClassName) throws Exception {
        return cls.getMethod(name, Class.forName(paramClassName));
    }

    /** Proxy de la interfaz {@code interfaceName}. */
    public static Object newInstance(String interfaceName, InvocationHandler handler) throws Exception {
        Class<?> type = Class.forName(interfaceName);
        // The proxy is defined in this class's loader, and every call on it goes to `handler`.
        return Proxy.newProxyInstance(Utils.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** Es {@link zaldetra.utils.Utils#substr}. */
    public static String extractStringFromLines(String lines, String search, String begin, String end) {
        return zaldetra.utils.Utils.substr(lines, search, begin, end);
    }
}
