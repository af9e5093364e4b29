package juno.http.convert.generic;

import java.io.File;

import juno.http.HttpResponse;
import juno.http.convert.ConverterFactory;
import juno.http.convert.RequestBodyConverter;
import juno.http.convert.ResponseBodyConverter;

public class GenericConverterFactory implements ConverterFactory 
{

    @Override
    public <V> RequestBodyConverter<V> requestBodyConverter(Class<V> type) 
    {   
        if (type == String.class) {
            return (RequestBodyConverter<V>) StringRequestBodyConverter.INSTANCE;
        }

        return null;
    }

    @Override
    public <V> ResponseBodyConverter<V> responseBodyConverter(Class<V> type) 
    {   
        if (type == byte[].class) {
            return (ResponseBodyConverter<V>) BytesResponseBodyConverter.INSTANCE;
        }

        if (type == File.class) {
            return (ResponseBodyConverter<V>) new FileResponseBodyConverter();
        }

        if (type == HttpResponse.class) {
            return (ResponseBodyConverter<V>) SimpleResponseBodyConverter.INSTANCE;
        }    
        
        if (type == String.class) {
            return (ResponseBodyConverter<V>) StringResponseBodyConverter.INSTANCE;
        }

        return null;
    }

    
    
}
