/*
 * Builds JSON converters from a supplied ObjectMapper. Each call prepares an ObjectWriter for
 * request bodies or an ObjectReader for responses, bound to the requested type and carrying the
 * mapper's configuration at call time.
 */
package juno.http.convert.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import juno.http.convert.ConverterFactory;
import juno.http.convert.RequestBodyConverter;
import juno.http.convert.ResponseBodyConverter;

public class JacksonConverterFactory implements ConverterFactory
{
    
    private static final String MEDIA_TYPE = "application/json; charset=UTF-8";

    public final ObjectMapper mapper;

    public JacksonConverterFactory(ObjectMapper mapper) 
    {
        this.mapper = mapper;
    }

    @Override
    public <V> RequestBodyConverter<V> requestBodyConverter(Class<V> type) 
    {
        // Jackson's ObjectWriter and ObjectReader are immutable, so the converter can keep this
        // instance and reuse it on every conversion.
        ObjectWriter writer = mapper.writerFor(type);
        return new JacksonRequestBodyConverter<>(writer, MEDIA_TYPE);
    }

    @Override
    public <V> ResponseBodyConverter<V> responseBodyConverter(Class<V> type) 
    {
        ObjectReader reader = mapper.readerFor(type);    
        return new JacksonResponseBodyConverter<>(reader);
    }
    
    
}
