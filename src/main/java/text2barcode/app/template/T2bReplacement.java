/*
 * Holds one text-substitution rule for print content, stored as JSON, that is applied either as a
 * regular expression or as a literal string. applyAllReplacements first converts the content to
 * CRLF line endings, then runs the rules in list order, so each rule sees the previous rule's
 * output. DeserializerList lets Jackson read a rule list through the shared JsonMapper.
 */
package text2barcode.app.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.db.JsonMapper;
import text2barcode.utils.Log;

/**
 *
 * Text Replacement
 */
@JsonTypeName("replacement")
public class T2bReplacement {

    @JsonProperty
    public String description = "";

    @JsonProperty
    public String target = "";

    @JsonProperty
    public String replacement = "";

    @JsonProperty
    public boolean isRegularExpression = false;

    public T2bReplacement() {
    }

    public T2bReplacement(String target, String replacement, boolean isRegularExpression) {
        this.target = target;
        this.replacement = replacement;
        this.isRegularExpression = isRegularExpression;
    }

    public T2bReplacement(String target, String replacement) {
        this(target, replacement, false);
    }

    @Override
    public String toString() {
        // With no description the rule shows itself as, for example, 'A' => 'B'.
        if (Strings.isEmpty(description)) {
            return "'" + target + "' => '" + replacement + "'";
        }
        return description;
    }

    public String applyReplacementRule(String content) {
        Log.d("T2bReplacement.applyReplacementRule: ***" + target + "*** => ***" + replacement + "***");
        // The regex path compiles the target on every call and does not normalize it, so the
        // pattern must match CRLF itself. The replacement follows Matcher.replaceAll syntax, where
        // $1 refers to a group, and a bad pattern throws PatternSyntaxException.
        if (isRegularExpression) {
            final Pattern pattern = Pattern.compile(target);
            final Matcher matcher = pattern.matcher(content);
            return matcher.replaceAll(replacement);
        }
        //
        // Normalize the target line endings to Windows style
        //
        String normalizeTarget = normalizeWindowsLineEndings(target);
        // String.replace swaps every literal occurrence without regex interpretation.
        return content.replace(normalizeTarget, replacement);
    }

    public static String applyAllReplacements(String content, List<T2bReplacement> replacements) {
        // Normalization happens once, before any rule runs; output produced by the rules is not
        // normalized again.
        String result = normalizeWindowsLineEndings(content);
        for (T2bReplacement replacement : replacements) {
            result = replacement.applyReplacementRule(result);
        }
        return result;
    }

    public static class DeserializerList extends JsonDeserializer<List<T2bReplacement>> {

        TypeReference<List<T2bReplacement>> type = new TypeReference<List<T2bReplacement>>() {
        };

        @Override
        public List<T2bReplacement> deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            // The type token keeps the generic List element type so that each entry is built as a
            // T2bReplacement.
            return JsonMapper.getInstance().deserialize(jsonParser, type);
        }
    }

    public static String normalizeWindowsLineEndings(String str) {
        // Removes every CR, then turns each LF into CRLF; "a\r\nb\rc\n" becomes "a\r\nbc\r\n", so
        // a lone CR is dropped rather than converted.
        return str.replace("\r", "").replace("\n", "\r\n");
    }

}
