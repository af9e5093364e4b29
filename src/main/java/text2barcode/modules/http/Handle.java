/*
 * Contract that turns a parsed request into a response and lets any failure reach the caller.
 */
package text2barcode.modules.http;

public interface Handle {
    HttpResponseIO call(HttpRequestIO requestIO) throws Exception;
}
