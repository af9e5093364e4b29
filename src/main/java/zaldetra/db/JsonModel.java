/*
 * Base JSON model whose serialized uuid is random for each new object.
 */
package zaldetra.db;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class JsonModel {

    @JsonProperty
    public String uuid = UUID.randomUUID().toString();

}
