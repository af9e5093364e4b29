package text2barcode.app.commons;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

/**
 * A customizable text editor with the Monokai theme applied. 
 * This class extends RSyntaxTextArea and configures it with Monokai 
 * colors, syntax styles, and search functionalities.
 */
public class MonokaiEditor extends RSyntaxTextArea {
    
    // Colors set according to the Monokai theme
    public static final Color COMMENT_COLOR = new Color(117, 113, 94);  // Light gray for comments
    public static final Color RESERVED_WORD = new Color(249, 38, 114);  // Pink for reserved words
    public static final Color RESERVED_WORD_2 = Color.decode("#FD971F");  // Orange for secondary reserved words
    public static final Color FUNCTION = new Color(102, 217, 239);      // Cyan for functions
    public static final Color NUMBER_COLOR = new Color(174, 129, 255);  // Purple for numbers
    public static final Color STRING_COLOR = new Color(230, 219, 116);  // Pale yellow for strings
    public static final Color BOOLEAN_COLOR = new Color(174, 129, 255); // Purple for boolean values
    public static final Color BACKTICK_COLOR = new Color(166, 226, 46); // Bright green for backticks
    public static final Color DATA_TYPE = new Color(102, 217, 239);     // Cyan for data types
    public static final Color VARIABLE = new Color(102, 217, 239);      // Cyan for variables
    public static final Color REGEX = new Color(102, 217, 239);         // Cyan for regex patterns
    public static final Color SEPARATOR_COLOR = new Color(102, 217, 239); // Cyan for separators
    public static final Color OPERATOR_COLOR = Color.decode("#A3DE2E"); // Green for operators
    public static final Color ANNOTATION_COLOR = new Color(102, 217, 239); // Cyan for annotations
    public static final Color BACKGROUND_COLOR = new Color(39, 40, 34); // Dark gray background
    public static final Color FOREGROUND_COLOR = new Color(248, 248, 242); // White foreground
    public static final Color LINE_HIGHLIGHT_COLOR = new Color(60, 60, 50, 128); // Slightly transparent highlight color
    public static final Color CARET_COLOR = new Color(255, 255, 0, 150); // Yellow caret
    public static final Color SELECTION_COLOR = new Color(72, 61, 139);  // Dark blue-violet color for selections
    public static final Color SELECTED_TEXT_COLOR = new Color(255, 255, 224);  // Light yellow for selected text
    public static final Color MATCHED_BRACKET_BG_COLOR = SELECTION_COLOR;     // Same as selection color for matched bracket
    public static final Color MATCHED_BRACKET_BORDER_COLOR = new Color(173, 216, 230); // Light blue border for matched brackets

    /**
     * Constructor for the MonokaiEditor class that sets up the editor with Monokai theme.
     *
     * @param syntaxStyle The syntax editing style (e.g., "text/java", "text/html").
     */
    public MonokaiEditor(String syntaxStyle) {
        super(20, 60); // Rows and columns for the text area
        setSyntaxEditingStyle(syntaxStyle); // Set the syntax style
        initializeEditor();
    }

    /**
     * Initializes the text editor with custom configuration and colors.
     */
    private void initializeEditor() {
        configureEditorColors();
        configureSyntaxScheme();
    }

    /**
     * Configure editor colors, font, and UI elements.
     */
    private void configureEditorColors() {
        // Set the font and text size
        setFont(new Font("Consolas", Font.PLAIN, 18));
        setCodeFoldingEnabled(true);
        setTabSize(4);

        // Colors for different UI components
        final Color foreground = new Color(248, 248, 242); // White foreground
        
        setBackground(BACKGROUND_COLOR);
        setForeground(foreground);
        setCurrentLineHighlightColor(LINE_HIGHLIGHT_COLOR);
        setCaretColor(CARET_COLOR);
        
        setSelectionColor(MATCHED_BRACKET_BG_COLOR);  // Set background color for selected text
        setSelectedTextColor(SELECTED_TEXT_COLOR);  // Set light yellow color for selected text
        
        setMatchedBracketBGColor(MATCHED_BRACKET_BG_COLOR);  // Set background color for matching brackets
        setMatchedBracketBorderColor(MATCHED_BRACKET_BORDER_COLOR);  // Border color for matching brackets
    }

    /**
     * Configure the syntax highlighting scheme based on Monokai colors.
     */
    private void configureSyntaxScheme() {
        SyntaxScheme scheme = getSyntaxScheme();

        // Configure styles for various syntax elements
        scheme.getStyle(Token.COMMENT_DOCUMENTATION).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_KEYWORD).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_KEYWORD).font = new Font("Consolas", Font.BOLD, 18);
        scheme.getStyle(Token.COMMENT_MARKUP).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_MULTILINE).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.COMMENT_EOL).foreground = COMMENT_COLOR;
        scheme.getStyle(Token.RESERVED_WORD).foreground = RESERVED_WORD;
        scheme.getStyle(Token.RESERVED_WORD_2).foreground = RESERVED_WORD_2;
        scheme.getStyle(Token.FUNCTION).foreground = FUNCTION;
        scheme.getStyle(Token.LITERAL_BOOLEAN).foreground = BOOLEAN_COLOR;
        scheme.getStyle(Token.LITERAL_NUMBER_DECIMAL_INT).foreground = NUMBER_COLOR;
        scheme.getStyle(Token.LITERAL_NUMBER_FLOAT).foreground = NUMBER_COLOR;
        scheme.getStyle(Token.LITERAL_NUMBER_HEXADECIMAL).foreground = NUMBER_COLOR;
        scheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).foreground = STRING_COLOR;
        scheme.getStyle(Token.LITERAL_CHAR).foreground = STRING_COLOR;
        scheme.getStyle(Token.LITERAL_BACKQUOTE).foreground = BACKTICK_COLOR;
        scheme.getStyle(Token.DATA_TYPE).foreground = DATA_TYPE;
        scheme.getStyle(Token.VARIABLE).foreground = VARIABLE;
        scheme.getStyle(Token.REGEX).foreground = REGEX;
        scheme.getStyle(Token.ANNOTATION).foreground = ANNOTATION_COLOR;
        scheme.getStyle(Token.IDENTIFIER).foreground = FOREGROUND_COLOR;
        scheme.getStyle(Token.SEPARATOR).foreground = SEPARATOR_COLOR;
        scheme.getStyle(Token.OPERATOR).foreground = OPERATOR_COLOR;
        scheme.getStyle(Token.PREPROCESSOR).foreground = ANNOTATION_COLOR;

        // Configure error and warning highlights
        scheme.getStyle(Token.ERROR_IDENTIFIER).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_NUMBER_FORMAT).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_STRING_DOUBLE).foreground = Color.RED;
        scheme.getStyle(Token.ERROR_CHAR).foreground = Color.RED;
    }

    /**
     * Searches for a specified query in the editor.
     *
     * @param q The search query.
     */
    public void showFindDialog(String q) {
        SearchContext s = new SearchContext(q);
        SearchEngine.find(this, s);
    }

    /**
     * Creates a scroll pane for the given text area.
     *
     * @param textArea The text area to associate with the scroll pane.
     * @return The created RTextScrollPane.
     */
    public static RTextScrollPane createScrollPane(JTextArea textArea) {
        return new RTextScrollPane(textArea);
    }
    
}
