/*
 * Reads the whole body as a string, using the Content-Type charset, then parses it with the
 * TypeAdapter; the Gson argument is not kept.
 */
package juno.http.convert.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import juno.http.HttpResponse;
import juno.http.convert.ResponseBodyConverter;

public class GsonResponseBodyConverter<V> implements ResponseBodyConverter<V>
{
    private final TypeAdapter<V> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<V> adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public V convert(HttpResponse response) throws Exception
    {
        return adapter.fromJson(response.readString());
    }
}
