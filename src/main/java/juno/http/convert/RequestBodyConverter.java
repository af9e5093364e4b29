/*
 * Turns a typed value into a request body and may throw on failure.
 */
package juno.http.convert;

import juno.http.RequestBody;

public interface RequestBodyConverter<T> {

    RequestBody convert(T value) throws Exception;
    
}
