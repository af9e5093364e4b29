/*
 * A literal target and replacement pair for ZPL text, with a static method that applies a list of
 * such pairs and a deserializer for reading that list.
 */
package zaldetra.model;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.util.List;

import zaldetra.db.JsonMapper;
import zaldetra.utils.Log;

public class ZplReplacement {

  @JsonSerialize
  public String target;

  @JsonSerialize
  public String replacement;

  public ZplReplacement() {
  }

  public ZplReplacement(String target, String replacement) {
    this.target = target;
    this.replacement = replacement;
  }

  @Override
  public String toString() {
    return String.format("'%s' => '%s'",
            target,
            replacement);
  }

  /**
   * Reemplaza en el contenido ZPL cada target por su replacement.
   *
   * @param rules los { target , replacement }
   * @param zpl el contenido ZPL
   * @return el contenido con los reemplazos aplicados
   */
  public static String replacement(List<ZplReplacement> rules, String zpl) {
    if (Log.isDebug()) {
      Log.d("replacement");
    }

    // An empty list returns the input untouched, before any rule logging.
    if (rules.isEmpty()) {
      return zpl;
    }

    String result = zpl;

    if (Log.isDebug()) {
      StringBuilder d = new StringBuilder("rules:[");

      for (ZplReplacement rule : rules) {
        d.append(rule).append("\n");
      }

      d.append("]");

      Log.d(d.toString());
    }

    // Rules run in list order using plain String.replace, so every occurrence is replaced and no
    // regex is involved. Later rules see the output of earlier ones: rules a to b, then b to c,
    // turn "a" into "c".
    for (ZplReplacement rule : rules) {
      result = result.replace(rule.target, rule.replacement);
    }

    return result;
  }

  /**
   * Hands the full List<ZplReplacement> type to JsonMapper so the elements are read as
   * ZplReplacement objects.
   */
  public static class DeserializerList extends JsonDeserializer<List<ZplReplacement>> {

    TypeReference<List<ZplReplacement>> type = new TypeReference<List<ZplReplacement>>() {
    };

    @Override
    public List<ZplReplacement> deserialize(JsonParser jp,
            DeserializationContext dc) throws IOException, JacksonException {
      return JsonMapper.getInstance().parse(jp, type);
    }

  }

}
