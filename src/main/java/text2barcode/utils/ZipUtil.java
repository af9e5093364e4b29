package text2barcode.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtil {

    // Nombres sin la marca UTF-8 (zip de Windows) vienen en Cp437.
    private static final Charset CHARSET = Charset.forName("Cp437");

    private ZipUtil() {
    }

    public static List<String> getZipEntryNames(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip, CHARSET)) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /** Extrae el zip en {@code destDir} sin sobrescribir; regresa lo extraido. */
    public static List<File> extractZip(File zip, File destDir) throws IOException {
        Log.d("ZipUtil.extractZip: '%s' -> '%s'", zip, destDir);
        List<File> result = new ArrayList<>();
        String base = destDir.getCanonicalPath() + File.separator;
        try (ZipFile zf = new ZipFile(zip, CHARSET)) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                File file = new File(destDir, e.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry is outside of the target dir: " + e.getName());
                }
                if (e.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    file = FileManager.generateUniqueFile(file.getParent(), file.getName());
                    try (InputStream in = zf.getInputStream(e)) {
                        Files.copy(in, file.toPath());
                    }
                }
                result.add(file);
            }
        }
        return result;
    }

    /** Extrae el zip en una carpeta temporal y regresa el primer .txt, o null. */
    public static File extractAndRetrieveFirstTxtFile(File zip) throws IOException {
        File dest = new File(FileManager.userTmpDir, "extractor");
        FileManager.delete(dest);
        for (File file : extractZip(zip, dest)) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                return file;
            }
        }
        return null;
    }
}
