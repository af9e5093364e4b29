/*
 * Contract for building typed body converters for outgoing requests and incoming responses.
 */
package juno.http.convert;

public interface ConverterFactory {

    <V> RequestBodyConverter<V> requestBodyConverter(Class<V> type);

    <V> ResponseBodyConverter<V> responseBodyConverter(Class<V> type);

}
