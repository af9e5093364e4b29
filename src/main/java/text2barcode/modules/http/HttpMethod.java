/*
 * Pairs a method name with the Handle that serves it; toString gives just the name.
 */
package text2barcode.modules.http;

public class HttpMethod {
    public final String type;
    public final Handle handle;

    public HttpMethod(String type, Handle handle) {
        this.type = type;
        this.handle = handle;
    }

    @Override
    public String toString() {
        return type;
    }
}
