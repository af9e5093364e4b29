/*
 * Path building, directory creation and small file helpers. path joins its parts with the platform
 * separator, and dir and file create the directory, or the file's parent, before returning the
 * File, so callers get a location ready to write to. The static fields work out per-OS
 * application-data and user-data roots when the class loads. The remaining methods wrap reading
 * and writing, pick a free file name, delete recursively, sort by modification time and compare
 * two files byte by byte.
 */
package zaldetra.utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import juno.io.Files;
import juno.io.IOUtils;
import juno.util.Strings;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

public class FileManager {
    
    /**
     * These are set when the class initialises. appDataDir and userDataDir call appData and
     * userData, which throw RuntimeException on any OS other than Windows, Linux or macOS, so on
     * such a system the class fails to initialise.
     */
    public static final String USER_DIR = System.getProperty("user.dir"),
        USER_HOME = System.getProperty("user.home"),
        TMPDIR = System.getProperty("java.io.tmpdir"),
        appDir = USER_DIR,
        appDataDir = path(appData(), "PDF Label CUT"),
        userDataDir = path(userData(), "PDF Label CUT"),
        userTmpDir = path(TMPDIR, "PDF Label CUT");
    
    public static String appData() {
        if(SystemUtils.IS_OS_WINDOWS) {
            return "C:\\ProgramData";
        }else if(SystemUtils.IS_OS_LINUX) {
            return "/var";
        }else if(SystemUtils.IS_OS_MAC) {
            return "/usr/local/var";
        }else {
            throw new RuntimeException("Unsupported operating system");
        }
    }
    
    public static String userData(String userHome) {
        if(SystemUtils.IS_OS_WINDOWS) {
            return path(userHome, "AppData", "Local");
        }else if(SystemUtils.IS_OS_LINUX) {
            return path(userHome, ".config");
        }else if(SystemUtils.IS_OS_MAC) {
            return path(userHome, "Library", "Application Support");
        }else {
            throw new RuntimeException("Unsupported operating system");
        }
    }
    
    public static String userData() {
        return userData(userHome());
    }
    
    public static String userHome() {
        return System.getProperty("user.home");
    }
    
    /**
     * The result lives under dir/Programs/Common in a fixed-name directory. The first time that
     * directory is missing, ten randomly named siblings are created beside it.
     */
    public static File secretDir(String dir) {
        String root = path(dir, "Programs", "Common");
        File path = new File(root, "bf0fe266-8ea2-11ec-b909-0242ac120002");
        if (!path.exists()) {
            // Crea directorios aleatorios junto al directorio real.
            for (int i = 0; i < 10; ++i) {
                // Each pass creates root/<random UUID>/<i+10>, so the child names run from 10 to
                // 19.
                dir(root, UUID.randomUUID(), i + 10);
            }
        }
        // A File plus an int matches only the varargs dir, so this returns and creates the child
        // named 2 inside the fixed-name directory.
        return dir(path, 2);
    }
    
    public static File dir(File path) {
        Sys.mkdirs(path);
        return path;
    }
    
    public static File dir(String path) {
        return dir(new File(path));
    }

    public static File dir(Object ...paths) {
        return dir(path(paths));
    }
    
    public static File file(File file) {
        dir(file.getParentFile());
        return file;
    }
    
    public static File file(String filename) {
        return file(new File(filename));
    }

    public static File file(Object ...childs) {
        return file(path(childs));
    }
    
    /**
     * A separator is added only when the text so far does not already end in one. For example,
     * path("a/", "b") gives "a/b", while path("a", "b") gives "a", the separator and "b". Parts
     * are appended through their string form, and with no arguments the result is "".
     */
    public static String path(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; ++i) {
            if (i > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
                sb.append(File.separator);
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * Returns null rather than throwing when the file does not exist, so callers must check for
     * null before using the text.
     */
    public static String read(File file, String encoding) throws IOException {
        if(!file.exists()) {
            return null;
        }
        return Files.readString(file, encoding);
    }
    
    public static String read(File file) throws IOException {
        if(!file.exists()) {
            return null;
        }
        return Files.readString(file);
    }
    
    public static String read(InputStream src, String encoding) throws IOException {
        return IOUtils.readString(src, encoding);
    }
    
    public static String read(InputStream src) throws IOException {
        return IOUtils.readString(src);
    }
    
    public static void write(File file, String contents) throws IOException {
        // The text is always written as UTF-8, whatever the platform's default charset is.
        Files.write(file, contents, false, "UTF-8");
    }
    
    public static void write(String filename, String contents) throws IOException {
        write(new File(filename), contents);
    }
    
    /**
     * Any exception from the copy is logged and reported as false.
     */
    public static boolean copy(File src, File dest) {
        try {
            Files.copy(src, dest);
            return true;
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
    }
    
    /**
     * Only direct children are searched, and the name test is a case-sensitive substring match. A
     * missing path or a non-directory gives an empty list.
     */
    public static List<File> findByNameContaining(File path, String substring) {
        List<File> result = new ArrayList<>();
        if (path.exists() && path.isDirectory()) {
            String[] files = path.list();
            for (String fileName : files) {
                if (fileName.contains(substring)) {
                    result.add(new File(path, fileName));
                }
            }
        }
        return result;
    }
    
    public static String ext(File file) {
        return FilenameUtils.getExtension(file.toString());
    }
    
    public static String ext(String file) {
        return FilenameUtils.getExtension(file);
    }
    
    public static String basename(File file) {
        return FilenameUtils.getBaseName(file.toString());
    }
    
    public static String basename(String file) {
        return FilenameUtils.getBaseName(file);
    }
    
    /**
     * Nothing is renamed here; the method only returns the first name that does not exist yet. For
     * basename "a" and ext "pdf" it tries "a.pdf", then "a 2.pdf", "a 3.pdf" and so on.
     */
    public static File rename(String dir, String basename, String ext) {
        File ret = new File(dir, String.format("%s.%s", basename, ext));
        if (!ret.exists()) {
            return ret;
        }
        for (int i = 2; i < Integer.MAX_VALUE; ++i) {
            ret = new File(dir, String.format("%s %d.%s", basename, i, ext));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }
    
    /**
     * A name without an extension gets a counter suffix, so "notes" becomes "notes 2". A name with
     * one is passed on to the other rename, so if "doc.pdf" exists the result is "doc 2.pdf".
     */
    public static File rename(String dir, String name) {
        File ret = new File(dir, name);
        if (!ret.exists()) {
            return ret;
        }
        String basename = basename(name);
        String ext = ext(name);
        if (Strings.isNotEmpty(ext)) {
            return rename(dir, basename, ext);
        }
        for (int i = 2; i < Integer.MAX_VALUE; ++i) {
            ret = new File(dir, String.format("%s %d", basename, i));
            if (!ret.exists()) {
                return ret;
            }
        }
        throw new IllegalStateException("What the...");
    }
    
    public static void borrar(File file) {
        if(file.isDirectory()) {
            // Children are deleted first, because File.delete only removes empty directories. A
            // false result from delete is ignored.
            borrar(file.listFiles());
        }
        if (Log.isDebug()) {
            Log.d("Archivo.borrar(%s)", file);
        }
        file.delete();
    }
    
    public static void borrar(File ...files) {
        // listFiles returns null for a non-directory, so this guard ends the recursion there.
        if(files == null) {
            return;
        }
        for (File file : files) {
            borrar(file);
        }
    }
    
    public static void borrar(List<File> files) {
        borrar(files.toArray(new File[0]));
    }

    public static boolean moveToTrash(File file) {
        return Sys.moveToTrash(file);
    }
    
    public static boolean move(File src, File dest) {
        // renameTo reports failure as false rather than throwing, and whether it works across file
        // systems depends on the platform.
        return src.renameTo(dest);
    }

    public static void orderByDate(List<File> files, String order) {
        // order must not be null. It is compared ignoring case, and any value other than ASC or
        // DESC sorts ascending.
        boolean isAsc = order.toUpperCase().equals("ASC");
        boolean isDesc = order.toUpperCase().equals("DESC");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (isAsc) {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                } else if (isDesc) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                } else {
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            }
        });
    }
    
    public static void close(Closeable closeable) {
        if(closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns the 1-based position of the first differing byte, or -1 if the files are identical.
     * For "abc" against "abd" the result is 3. For "ab" against "abc" it is also 3, because when
     * f1 ends first the position just past its end is returned.
     */
    public static long compareByByte(File f1, File f2) throws IOException {
        try (BufferedInputStream fis1 = new BufferedInputStream(new FileInputStream(f1));
             BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(f2));) {
            int ch = 0;
            long pos = 1;
            while ((ch = fis1.read()) != -1) {
                // When f2 is shorter, its read returns -1, which differs from every byte value, so
                // the position just past f2's end is returned: "abc" against "ab" gives 3.
                if (ch != fis2.read()) return pos;
                pos++;
            }
            if (fis2.read() == -1) {
                return -1;
            } else {
                return pos;
            }
        }
    }
}
