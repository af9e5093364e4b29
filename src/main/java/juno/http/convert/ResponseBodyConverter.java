/*
 * Reads an HTTP response into a typed value and may throw on failure.
 */
package juno.http.convert;

import juno.http.HttpResponse;

public interface ResponseBodyConverter<T> {

    T convert(HttpResponse response) throws Exception;
    
}
