/*
 * Handle that serves a request by reflection. It calls the named public method, which takes an
 * HttpRequestIO, on one instance of the class, created on first use and then reused.
 */
package text2barcode.modules.http;

import java.lang.reflect.Method;

public class Controller<T> implements Handle {
    public final Class<T> classOf;
    public final String function;
    private Object instance;

    public Controller(Class<T> classOf, String function) {
        this.classOf = classOf;
        this.function = function;
    }

    public Object getInstance() throws Exception {
        if (instance == null) {
            // The class needs an accessible no-argument constructor; the single instance is shared
            // by all later calls.
            instance = classOf.newInstance();
        }
        return instance;
    }

    @Override
    public HttpResponseIO call(HttpRequestIO request) throws Exception {
        // The method is looked up again on every call and must return an HttpResponseIO, or the
        // cast fails.
        Method method = classOf.getMethod(function, HttpRequestIO.class);
        return (HttpResponseIO) method.invoke(getInstance(), request);
    }
}
