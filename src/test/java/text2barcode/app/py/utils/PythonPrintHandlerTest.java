/*
 * Starts a Python script through PythonScriptHandler. The script's PrintHandler class implements a
 * Java interface through py4j and is installed as the print listener of the PrintExecutorFactory
 * behind a PrintContext, and raw ZPL is printed to a ServerSocket acting as the printer.
 * beforePrint rewrites jobs containing OLD by cancelling them and sending new content, and
 * afterPrint prints a line that reaches the output listener. The second test requires
 * getPrintHandler to throw IllegalStateException, rather than block, for a script with a syntax
 * error or with heavy stderr output.
 */
package text2barcode.app.py.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.template.T2bTemplate;
import text2barcode.config.AppConfigs;
import text2barcode.printer.PrintContext;
import text2barcode.printer.PrintExecutorFactory;

/** Python print hooks through py4j: needs python3 with the py4j package (pip install py4j). */
class PythonPrintHandlerTest {

    static final File HOME = TestHome.DIR;

    /**
     * The nested class Java with an implements list is how py4j lets a Python object stand in for
     * a Java interface. afterPrint prints "after", the type_service parameter and the stripped
     * content, separated by spaces.
     */
    static final String SCRIPT = "class PrintHandler:\n"
            + "    class Java:\n"
            + "        implements = ['text2barcode.app.py.utils.PrintHandler']\n"
            + "    def beforePrint(self, event, service):\n"
            + "        if 'OLD' in event.content():\n"
            + "            event.cancel()\n"
            + "            service.send(event.content().replace('OLD', 'NEW'), event.charset(), event.printers())\n"
            + "    def afterPrint(self, event, service):\n"
            + "        print('after', event.parameters()['type_service'], event.content().strip())\n";

    @Test
    void scriptChangesTheContentBeforePrintingAndIsToldAfter() throws Exception {
        // Removes the free-version print limit so both jobs go through.
        AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE);
        List<String> output = new CopyOnWriteArrayList<>();
        // Both resources are closed in reverse order when the block ends, the script process
        // first.
        try (ServerSocket printer = new ServerSocket(0); PythonScriptHandler py = new PythonScriptHandler(SCRIPT)) {
            // The listener may run on another thread, hence the copy-on-write list.
            py.setOutputListener((line, isError) -> output.add(line));
            T2bTemplate service = new T2bTemplate();
            service.printerType = 1;
            service.printerUid = "127.0.0.1:" + printer.getLocalPort();
            PrintExecutorFactory factory = new PrintExecutorFactory();
            // The listener comes from createFromLanShare, which is why afterPrint is expected to
            // report the type_service value lan-share.
            factory.setPrintListener(PythonPrintHandler.createFromLanShare(py.getPrintHandler(), "127.0.0.1", 9100));
            PrintContext context = new PrintContext(service, factory);

            // This content contains OLD, so beforePrint cancels the job and sends the replaced
            // text itself. The printer therefore sees one connection holding NEW.
            context.printRaw("^XA^FDOLD^FS^XZ");
            assertEquals("^XA^FDNEW^FS^XZ", received(printer).trim());
            // Content without OLD passes through beforePrint untouched.
            context.printRaw("^XA^FDkeep^FS^XZ");
            assertEquals("^XA^FDkeep^FS^XZ", received(printer).trim());
            // Script output arrives asynchronously. The loop waits up to 5 s and stops as soon as
            // any line is recorded.
            for (int i = 0; i < 50 && output.isEmpty(); i++) Thread.sleep(100);
            // Exactly one line is expected, the one for the unchanged second job.
            assertEquals(List.of("after lan-share ^XA^FDkeep^FS^XZ"), output);
        }
    }

    @Test
    void brokenScriptFailsInsteadOfWaiting() {
        // "class PrintHandler(:" is a Python syntax error. The resulting message must mention
        // stderr.
        try (PythonScriptHandler py = new PythonScriptHandler("class PrintHandler(:\n")) {
            Exception e = assertThrows(IllegalStateException.class, py::getPrintHandler);
            assertTrue(e.getMessage().contains("stderr"), e.getMessage());
        }
        // much written to stderr while the script runs (more than the pipe holds) is an error too, not a hang
        try (PythonScriptHandler py = new PythonScriptHandler("import sys\nfor i in range(100): print('warning ' * 200, file=sys.stderr)\n" + SCRIPT)) {
            // An output listener that ignores lines is set for this script, unlike the first
            // handler above.
            py.setOutputListener((line, isError) -> { });
            // The script writes 100 lines of 'warning ' × 200 = 1600 characters each, about 160
            // KB, before defining the class. assertTimeoutPreemptively aborts after 30 s, so a
            // blocked getPrintHandler fails instead of hanging the build.
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(IllegalStateException.class, py::getPrintHandler));
        }
    }

    /**
     * Same as the helper in the printer tools test: 5 s to accept, then read until the sender
     * closes.
     */
    static String received(ServerSocket printer) throws Exception {
        printer.setSoTimeout(5000);
        try (Socket job = printer.accept(); InputStream in = job.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }
}
