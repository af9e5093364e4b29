/*
 * Handles @INPUT('type','label') placeholders in label text. query finds each placeholder with a
 * regex and builds one Input per distinct label. replaceInputsInContent shows these Inputs in a
 * DynamicForm and swaps each placeholder for that Input's value. insertInputsIntoData splices
 * extra commands into ZPL or TSPL data, or appends them to any other text.
 */
package text2barcode.printer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Strings;

import text2barcode.UI;
import text2barcode.app.printer.DynamicForm;
import text2barcode.utils.Log;

public final class Input {

    private static final Pattern PATTERN = Pattern.compile("@INPUT\\('([A-z])+','(.)+?'\\)");

    public final Input.Type type;
    public final String name;
    /**
     * Holds the whole matched placeholder text, used as the search string when the value is
     * substituted.
     */
    public final String group;

    private OnValueHandler onValueHandler;
    /**
     * Starts empty, so a placeholder whose value is never set is replaced by nothing.
     */
    public String value = "";

    public interface OnValueHandler<V> {
        V getValue() throws Exception;

        String getFormattedValue() throws Exception;

        void setValue(V value) throws Exception;
    }


    public Input(Type type, String name, String group) {
        this.type = type;
        this.name = name;
        this.group = group;

    }

    public OnValueHandler getOnValueHandler() {
        return onValueHandler;
    }

    public void setOnValueHandler(OnValueHandler onValueHandler) {
        this.onValueHandler = onValueHandler;
    }


    @Override
    public String toString() {
        return "Input{" +
                "type=" + type +
                ", name=" + name +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Input input = (Input) o;
        // Equality uses only the label in name, so two placeholders with the same label but
        // different types count as one Input.
        return Objects.equals(name, input.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public static List<Input> query(String q) {
        // LinkedHashSet keeps first-seen order and drops later Inputs whose label was already
        // seen; e.g. @INPUT('text','Name') then @INPUT('number','Name') yields only the text one.
        Set<Input> inputSet = new LinkedHashSet<>();
        Matcher match = PATTERN.matcher(q);
        while (match.find()) {
            try {
                inputSet.add(of(match.group()));
            } catch (Exception error) {
                // A placeholder that fails to parse is logged and skipped, and the others are
                // still returned.
                error.printStackTrace();
            }
        }
        return new ArrayList<>(inputSet);
    }


    public static Input of(String group) {
        String query = Strings.subStr(group, "@INPUT(", ")");
        // param[0] holds the quoted type and param[1] the quoted label; a type not listed in Type
        // becomes NONE.
        final String[] param = query.split(",");
        final String type = Strings.subStr(param[0], "'", "'");
        final String name = Strings.subStr(param[1], "'", "'");
        return new Input(Type.of(type), name, group);
    }

    public static String replaceInputsInContent(String content, List<Input> list) throws RuntimeException {
        // An empty list returns the content unchanged and shows no form.
        if (!list.isEmpty()) {
            DynamicForm dialog = new DynamicForm(list);
            if (!dialog.showDialog()) {
                // If the form is cancelled, the method throws and no placeholder is replaced.
                throw new RuntimeException("Operation canceled");
            }

            for (Input in : list) {
                Log.d("Input.replaceInputsInContent:\n" +
                                "\type:" + in.type + "\n" +
                                "\tname:" + in.name + "\n" +
                                "\tgroup:" + in.group + "\n" +
                                "\tvalue:" + in.value);
                // String.replace swaps every occurrence of this exact placeholder text. Repeated
                // identical placeholders therefore all get the same value, while a same-label
                // placeholder written differently is left as is.
                content = content.replace(in.group, in.value);
            }
        }
        return content;
    }


    public static String processAndReplaceInputValuesInContent(String content) throws RuntimeException {
        List<Input> list = Input.query(content);
        return Input.replaceInputsInContent(content, list);
    }

    public static String insertInputsIntoData(String content, String additionalInputs) {
        if (Strings.isEmpty(additionalInputs)) return content;

        Log.d("Input.insertInputsIntoData: {\n" + additionalInputs + "\n}");

        // ZPL branch: e.g. "^XA^FDa^FS^XZ" with extra "^FO0,0^FDb^FS" becomes
        // "^XA^FDa^FS^FO0,0^FDb^FS^XZ\n". A segment without ^FD or ^GF keeps its text but gets no
        // insertion.
        if (content.contains("^XA") && content.contains("^XZ")) {
            // Si el contenido está en formato ZPL
            StringBuilder newZpl = new StringBuilder();
            List<String> zplSegments = Strings.splitNonRegex(content, "^XZ", false);

            for (String zplSegment : zplSegments) {
                // Blank pieces, such as a trailing newline after the last ^XZ, are dropped, so no
                // empty label is emitted.
                if (Strings.isBlank(zplSegment)) {
                    continue;
                }

                newZpl.append(zplSegment);

                if (zplSegment.contains("^FD") || zplSegment.contains("^GF")) {
                    newZpl.append(additionalInputs);
                }

                newZpl.append("^XZ\n");
            }

            return newZpl.toString();
        } else if (content.contains("SIZE") && content.contains("PRINT")) {
            // Si el contenido está en formato Tspl
            StringBuffer newTspl = new StringBuffer();

            // Encontrar todas las partes del contenido que tienen el formato "PRINT m[,n]"
            Pattern pattern = Pattern.compile("\\b(PRINT\\s+\\d+(,\\s*\\d+)?)\\b");
            Matcher matcher = pattern.matcher(content);

            // TSPL branch: e.g. "PRINT 1,2" becomes additionalInputs directly followed by "PRINT
            // 1,2", with no separator added, for every PRINT command.
            while (matcher.find()) {
                // Obtener la parte encontrada
                String group = matcher.group();

                // Insertar el texto adicional antes de cada "PRINT m[,n]"
                matcher.appendReplacement(newTspl, Matcher.quoteReplacement(additionalInputs + group));
            }
            matcher.appendTail(newTspl);

            return newTspl.toString();
        }

        // Si el contenido no coincide con ningún formato conocido, se añade el texto adicional al final
        return content + "\n" + additionalInputs;
    }

    /**
     * Demo: prints a sample ZPL label with six value placeholders and one label placeholder, then
     * prints it again after the form is filled.
     */
    public static void main(String[] args) {
        UI.init();

        String content = "^XA \n" +
                "^CI28 \n" +
                "\n" +
                "@INPUT('label','Este es un formulario dinámico')\n" +
                "^CFA,30 \n" +
                "^FO10,0^FD@INPUT('text','Enter Text')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,30^FD@INPUT('number','Enter Number')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,60^FD@INPUT('date','Enter Date')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,90^FD@INPUT('time','Enter Time')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,120^FDCel: @INPUT('phone','Enter Phone')^FS \n" +
                "\n" +
                "^CFA,30 \n" +
                "^FO10,150^FB200,3,1,L,0^FD@INPUT('multiline','Enter Text Multiline')^FS \n" +
                "\n" +
                "^XZ";


        System.out.println(content);
        content = processAndReplaceInputValuesInContent(content);
        System.out.println("=============================================");
        System.out.println(content);
    }

    public enum Type {
        NONE,
        TEXT,
        MULTILINE,
        NUMBER,
        PHONE,
        DATE,
        TIME,
        LABEL;

        public static Input.Type of(String t) {
            try {
                // Matching is case-insensitive through toUpperCase, so 'text' gives TEXT; t must
                // not be null.
                return Input.Type.valueOf(t.toUpperCase());
            } catch (IllegalArgumentException e) {
                return NONE;
            }
        }
    }
}
