/*
 * Builds JSON converters from a supplied Gson: each call looks up the TypeAdapter for the
 * requested class and wraps it, and request bodies are tagged as UTF-8 JSON.
 */
package juno.http.convert.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import juno.http.convert.ConverterFactory;
import juno.http.convert.RequestBodyConverter;
import juno.http.convert.ResponseBodyConverter;

public class GsonConverterFactory implements ConverterFactory
{
    
    /**
     * Content type given to every request body this factory creates; response converters don't
     * take it.
     */
    private static final String MEDIA_TYPE = "application/json; charset=UTF-8";

    public final Gson gson;

    public GsonConverterFactory(Gson gson) 
    {
        this.gson = gson;
    }

    @Override
    public <V> RequestBodyConverter<V> requestBodyConverter(Class<V> type) 
    {
        TypeAdapter<V> adapter = gson.getAdapter(type);
        return new GsonRequestBodyConverter<>(gson, adapter, MEDIA_TYPE);
    }

    @Override
    public <V> ResponseBodyConverter<V> responseBodyConverter(Class<V> type) 
    {
        TypeAdapter<V> adapter = gson.getAdapter(type);
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
    
    
}
