/*
 * Serializes a value with a configured Jackson ObjectWriter to a string and sends it as a UTF-8
 * body with the given media type; writer errors propagate.
 */
package juno.http.convert.jackson;

import com.fasterxml.jackson.databind.ObjectWriter;

import juno.http.RequestBody;
import juno.http.convert.RequestBodyConverter;

public class JacksonRequestBodyConverter<V> implements RequestBodyConverter<V>
{
    private final ObjectWriter writer;
    private final String mediaType;

    public JacksonRequestBodyConverter(ObjectWriter writer, String mediaType)
    {
        this.writer = writer;
        this.mediaType = mediaType;
    }

    @Override
    public RequestBody convert(V value) throws Exception
    {
        return RequestBody.create(mediaType, writer.writeValueAsString(value));
    }
}
