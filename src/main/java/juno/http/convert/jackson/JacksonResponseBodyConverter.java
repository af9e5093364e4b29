/*
 * Parses the body by streaming it into a Jackson ObjectReader; the Content-Type charset is not
 * consulted, and Jackson detects the encoding itself.
 */
package juno.http.convert.jackson;

import com.fasterxml.jackson.databind.ObjectReader;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

public class JacksonResponseBodyConverter<V> implements ResponseBodyConverter<V>
{
    private final ObjectReader reader;

    public JacksonResponseBodyConverter(ObjectReader reader)
    {
        this.reader = reader;
    }

    @Override
    public V convert(HttpResponse response) throws Exception
    {
        return reader.readValue(response.body);
    }
}
