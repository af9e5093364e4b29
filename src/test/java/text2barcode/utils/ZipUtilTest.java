package text2barcode.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import text2barcode.TestHome;

class ZipUtilTest {

    static {
        TestHome.DIR.getPath();
    }

    @TempDir
    File tmp;

    /** Zip without directory entries: a nested label.txt and a readme.md. */
    private File zip() throws Exception {
        File zip = new File(tmp, "labels.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : Arrays.asList("docs/readme.md", "in/label.txt")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("^XA" + name + "^XZ").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void zipWithATextFileIsUnpackedAndTheFileFound() throws Exception {
        File txt = ZipUtil.extractAndRetrieveFirstTxtFile(zip());
        assertEquals("label.txt", txt.getName());
        assertEquals("^XAin/label.txt^XZ", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void extractingTwiceKeepsTheFirstFiles() throws Exception {
        File zip = zip();
        assertEquals(Arrays.asList("docs/readme.md", "in/label.txt"), ZipUtil.getZipEntryNames(zip));
        ZipUtil.extractZip(zip, tmp);
        ZipUtil.extractZip(zip, tmp);
        assertTrue(new File(tmp, "in/label.txt").isFile());
        assertTrue(new File(tmp, "in/label (1).txt").isFile());
    }
}
