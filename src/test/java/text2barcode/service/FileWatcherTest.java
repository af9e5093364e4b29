/*
 * Drives the shared folder-watching service end to end. Each test calls watch to build a template,
 * which also opens a loopback socket that plays the printer and records every byte it receives.
 * The test then saves and starts the service with start. Since the service works on its own
 * threads, assertions poll with await and read the printed bytes, the log messages and the error
 * events gathered by the listeners registered once in listen. stop halts the service, deletes this
 * test's templates and empties the watched list; the last test calls the static filter checks
 * directly without starting anything.
 */
package text2barcode.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.app.log.T2bLog;
import text2barcode.app.template.T2bReplacement;
import text2barcode.app.template.T2bTemplate;
import text2barcode.config.AppConfigs;
import text2barcode.events.Events;

/** The folder watcher as the program starts it (FileWatcherService), printing to a network printer on 127.0.0.1. */
class FileWatcherTest {

    static final File HOME = TestHome.DIR;

    /**
     * One service instance is shared by every test in this class, so its template list and running
     * state carry over between tests except for what stop resets.
     */
    static final FileWatcherService services = FileWatcherService.getInstance();
    /**
     * Both lists are filled from listener threads while the test thread reads them, hence
     * copy-on-write. Both are static and keep their entries across tests.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();
    static final List<FileWatcherError> errors = new CopyOnWriteArrayList<>();
    ServerSocket printer;
    /**
     * The accept thread writes to this buffer and the test thread reads it; both sides lock on
     * this object.
     */
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Templates created by the current test, saved by start and deleted again in stop.
     */
    final List<T2bTemplate> mine = new ArrayList<>();

    @BeforeAll
    static void listen() {
        AppConfigs.setFreeVersionPrintLimit(Integer.MAX_VALUE); // no ad dialog in the free version
        T2bLog.addListener(m -> log.add(m.getValue().message));
        Events.registerError(m -> errors.add(m.getValue()));
    }

    @AfterEach
    void stop() throws Exception {
        // The service is stopped first, then the saved templates are deleted and the in-memory
        // list is emptied. Closing the fake printer last makes its blocked accept throw, which
        // ends the accept thread.
        services.stop();
        for (T2bTemplate t : mine) T2bTemplate.dao.delete(t);
        services.templates.clear();
        if (printer != null) printer.close();
    }

    /** Saved first, as the Services tab reloads the watched list from the saved services. */
    void start() throws Exception {
        T2bTemplate.dao.save(mine);
        services.start();
    }

    /** A raw service watching a new folder, printing to a printer on 127.0.0.1 that keeps every job it gets. */
    T2bTemplate watch(String name) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into printerUid. The
        // listener is bound to loopback only, and 50 is the backlog of pending connections.
        printer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                // Each accepted connection is one print job. readAllBytes blocks until the client
                // closes its side, then the whole job is appended to received.
                while (true) try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] job = in.readAllBytes();
                    synchronized (received) {
                        received.write(job);
                    }
                }
            } catch (Exception closed) {
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        T2bTemplate t2b = new T2bTemplate();
        t2b.name = name;
        // Each template gets a fresh folder under the test home whose name starts with the given
        // name, so tests never see each other's files.
        t2b.path = Files.createTempDirectory(HOME.toPath(), name).toString();
        t2b.printerType = T2bTemplate.PrinterType.NETWORK;
        // The host:port form the network printer type uses to reach the loopback listener.
        t2b.printerUid = "127.0.0.1:" + printer.getLocalPort();
        t2b.codepage = "UTF-8";
        services.templates.add(t2b);
        mine.add(t2b);
        return t2b;
    }

    String received() {
        synchronized (received) {
            // Whitespace is removed so checks ignore any spaces or line breaks between the parts
            // of a job.
            return received.toString(StandardCharsets.UTF_8).replaceAll("\\s", "");
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds in all. It then asserts once
        // more, so a condition that never becomes true fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void droppedTextIsPrintedWithPrefixSuffixReplacementsAndFormThenRenamed() throws Exception {
        T2bTemplate t = watch("raw");
        t.prefix = "PRE";
        t.suffix = "SUF";
        t.replacements.add(new T2bReplacement("Hello", "Bye"));
        t.textInyection = "^FO0,0^FDform^FS";
        start();
        // moved in whole, as a finished file is dropped: the watcher never sees it half written
        Files.move(Files.writeString(new File(HOME, "a.txt").toPath(), "^XA^FDHello^FS^XZ"), new File(t.path, "a.txt").toPath());

        // Once printed, the dropped .txt file is expected to be renamed to .dat.
        File renamed = new File(t.path, "a.dat");
        await(renamed::exists);
        // Worked example: PRE comes first, the replacement turns Hello into Bye, the form text
        // lands just before ^XZ and SUF follows. That gives PRE^XA^FDBye^FS^FO0,0^FDform^FS^XZSUF.
        await(() -> received().equals("PRE^XA^FDBye^FS^FO0,0^FDform^FS^XZSUF"));
        // The log line must mention both the old and the new file name.
        await(() -> log.stream().anyMatch(m -> m.contains("a.txt") && m.contains("a.dat")));
    }

    @Test
    void zipIsUnpackedItsLabelsPrintedAndTheZipDeleted() throws Exception {
        T2bTemplate t = watch("zip");
        // With unzipping to the same folder off and the delete action set, the watched folder is
        // expected to end up empty.
        t.isUnzipToSameFolder = false;
        t.postFileAction = T2bTemplate.PostFileAction.DELETE;
        File zip = new File(t.path, "pack.zip");
        // The zip is written straight into the watched folder before start, so the first scan
        // finds it complete.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("one.txt"));
            out.write("^XA^FDone^FS^XZ".getBytes());
            // Only one.txt's content is expected at the printer; this entry must not be printed.
            out.putNextEntry(new ZipEntry("readme.md"));
            out.write("not a label".getBytes());
        }
        start();

        await(() -> received().equals("^XA^FDone^FS^XZ"));
        await(() -> new File(t.path).list().length == 0);
    }

    @Test
    void restartWhilePrintingPrintsEachFileOnce() throws Exception {
        T2bTemplate t = watch("restart");
        // Sixty files exist before start, so the first scan still has a long queue when the second
        // start arrives.
        for (int i = 0; i < 60; i++) Files.writeString(new File(t.path, "f" + i + ".txt").toPath(), "^XA^FD" + i + "^FS^XZ");
        start();
        await(() -> received().contains("^XZ")); // the first thread is printing the folder
        services.start(); // Start again while it runs

        // A split with limit -1 keeps the trailing empty part, so 60 ^XZ markers give 61 parts;
        // more than 60 parts means every label arrived.
        await(() -> received().split("\\^XZ", -1).length > 60); // all 60 labels arrived
        Thread.sleep(600); // one more scan
        // Exactly two parts around ^FDi^FS means that label appears once; a duplicate print would
        // give three. ^FD1^FS cannot match inside ^FD10^FS because ^FS must follow the digits
        // directly.
        for (int i = 0; i < 60; i++) assertEquals(2, received().split("\\^FD" + i + "\\^FS").length, "label " + i);
    }

    @Test
    void refusedPrinterIsReportedAndUnmatchedFileLeftAlone() throws Exception {
        T2bTemplate t = watch("refused");
        printer.close(); // nothing listens on the printer's port any more
        File other = new File(t.path, "b.pdf");
        // A .pdf sits next to the .txt; the test expects the pdf to be left alone even though the
        // print of the text file fails.
        Files.writeString(other.toPath(), "%PDF");
        Files.writeString(new File(t.path, "a.txt").toPath(), "^XA^XZ");
        start();

        // The connection failure arrives as an error event and is caught by the listener
        // registered in listen.
        await(() -> errors.stream().anyMatch(e -> e.getMessage().contains("Could not connect")));
        Thread.sleep(600); // one more scan
        assertTrue(other.exists());
    }

    @Test
    void filtersMatchExtensionsNamesAndZipEntries() throws Exception {
        T2bTemplate t = new T2bTemplate();
        // Extensions are a comma-separated list; the match on a.prn shows that spaces around
        // entries and letter case do not matter.
        t.lookFileExt = "txt, PRN";
        assertTrue(FileWatcher.isFileMatchingTemplate(t, "a.prn"));
        assertFalse(FileWatcher.isFileMatchingTemplate(t, "a.pdf"));

        t.isLookFileName = true;
        // A word with a leading minus excludes names containing it. label_1 matches label,
        // label_delivery is rejected by -delivery, and other contains no label.
        t.lookFileName = "label -delivery";
        assertTrue(FileWatcher.isFileMatchingTemplate(t, "label_1.txt"));
        assertFalse(FileWatcher.isFileMatchingTemplate(t, "label_delivery.txt"));
        assertFalse(FileWatcher.isFileMatchingTemplate(t, "other.txt"));

        // The temp zip's own name starts with readme, which the name filter does not accept, so
        // the positive result comes from its entry label_2.txt.
        File zip = File.createTempFile("readme", ".zip", HOME);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("label_2.txt"));
        }
        assertTrue(FileWatcher.isZipFileValidForProcessing(t, zip));
        // With unzipping turned off, the same zip is no longer valid.
        t.isUnzip = false;
        assertFalse(FileWatcher.isZipFileValidForProcessing(t, zip));
    }
}
