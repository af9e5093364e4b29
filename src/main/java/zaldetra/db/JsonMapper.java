package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class JsonMapper {

    private static JsonMapper instance;

    public final ObjectMapper mapper;

    public JsonMapper(ObjectMapper objectMapper) {
        this.mapper = objectMapper;
    }

    public JsonMapper() {
        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);
        this.mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        this.mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        this.mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        this.mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.NONE);
    }

    public static JsonMapper getInstance() {
        if (instance == null) {
            instance = new JsonMapper();
        }
        return instance;
    }

    /**
     *
     * @param json json string
     * @return JsonNode
     * @throws java.lang.Exception
     */
    public JsonNode parse(String json) throws Exception {
        return this.mapper.readTree(json);
    }

    /**
     *
     * @param <V> Class
     * @param jsonp parser positioned at the value to read
     * @param valueTypeRef new TypeReference&lt;T&gt;(){}
     * @return T
     * @throws java.io.IOException
     */
    public <V> V parse(JsonParser jsonp, TypeReference<V> valueTypeRef) throws IOException {
        return this.mapper.reader(valueTypeRef).readValue(jsonp);
    }

    /**
     *
     * @param <V> Class
     * @param jsonString json string
     * @param valueType Class&lt;V&gt;
     * @return V
     * @throws java.lang.Exception
     */
    public <V> V readObject(String jsonString, Class<V> valueType) throws Exception {
        return this.mapper.readValue(jsonString, valueType);
    }

    /**
     *
     * @param <V> Class
     * @param src json file
     * @param valueType Class&lt;V&gt;
     * @return V, or null if the file does not exist
     * @throws java.lang.Exception
     */
    public <V> V readObject(File src, Class<V> valueType) throws Exception {
        return src.exists() ? mapper.readValue(src, valueType) : null;
    }

    /**
     *
     * @param <V> Class
     * @param src json file
     * @param valueTypeRef new TypeReference&lt;T&gt;(){}
     * @return T, or null if the file does not exist
     * @throws java.lang.Exception
     */
    public <V> V readObject(File src, TypeReference<V> valueTypeRef) throws Exception {
        return src.exists() ? mapper.readValue(src, valueTypeRef) : null;
    }

    /**
     *
     * @param <V> Class
     * @param src file.json
     * @param valueType Class&lt;V&gt;
     * @return List&lt;V&gt;
     * @throws java.lang.Exception
     */
    public <V> List<V> readList(File src, Class<V> valueType) throws Exception {
        TypeFactory typeFactory = this.mapper.getTypeFactory();
        CollectionType listType = typeFactory.constructCollectionType(List.class, valueType);
        return this.mapper.readValue(src, listType);
    }

    /**
     *
     * @param dest destination file
     * @param value object to serialize
     * @throws Exception
     */
    public void writeObject(File dest, Object value) throws Exception {
        try (FileOutputStream out = new FileOutputStream(dest)) {
            mapper.writeValue(out, value);
        }
    }

    public String toString(Object fromValue) {
        return this.mapper.valueToTree(fromValue).toString();
    }

    /**
     *
     * @param fromValue Object
     * @return String
     * @throws com.fasterxml.jackson.core.JsonProcessingException
     */
    public String stringify(Object fromValue) throws IOException {
        return this.mapper.writeValueAsString(fromValue);
    }

    /**
     *
     * @param fromValue Object
     *
     * @return Map&lt;String, Object&gt;
     */
    public Map<String, Object> toMapFromObject(Object fromValue) {
        return this.mapper.convertValue(fromValue, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     *
     * @param json string json
     * @return Map&lt;String, Object&gt;
     * @throws java.io.IOException
     */
    public Map<String, Object> toMapFromJson(String json) throws IOException {
        return this.mapper.readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }

}
