package text2barcode.printer;

public interface PrintExecutor {

    /** Compiles the directives of the content and returns the content to print. */
    String compile(String content, String charset) throws Exception;

    /** Compiles and prints the content. */
    void execute(String content, String charset) throws Exception;

    void print(String content, String charset) throws Exception;

    void print(byte[] content) throws Exception;

}
