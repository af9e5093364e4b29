/*
 * Serializes a value to JSON text with a Gson TypeAdapter and wraps it as a UTF-8 request body of
 * the given media type.
 */
package juno.http.convert.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import juno.http.RequestBody;
import juno.http.convert.RequestBodyConverter;

public class GsonRequestBodyConverter<V> implements RequestBodyConverter<V>
{
    private final TypeAdapter<V> adapter;
    private final String mediaType;

    /**
     * The Gson argument is not kept; only the adapter and the media type are used.
     */
    public GsonRequestBodyConverter(Gson gson, TypeAdapter<V> adapter, String mediaType)
    {
        this.adapter = adapter;
        this.mediaType = mediaType;
    }

    @Override
    public RequestBody convert(V value)
    {
        return RequestBody.create(mediaType, adapter.toJson(value));
    }
}
