package text2barcode;

import java.io.File;
import java.nio.file.Files;

/** Points user.home at a temp dir; touch {@link #DIR} before any text2barcode class loads (FileManager keeps its paths). */
public final class TestHome {

    public static final File DIR;

    static {
        try {
            DIR = Files.createTempDirectory("t2b-home").toFile();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("user.home", DIR.getPath());
    }

    private TestHome() {
    }
}
