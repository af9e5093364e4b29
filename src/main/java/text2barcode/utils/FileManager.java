/*
 * Static helpers for the application's storage locations and for file work: creating folders and
 * parents, unique names, copy, delete, trash, listing, sorting and byte comparison, and Swing or
 * native pickers for files and folders. The directory constants are computed when the class loads
 * from the operating-system checks in appData and userData. Folder creation goes through mkdirs,
 * which on Unix can fall back to an elevated mkdir followed by a permission change.
 */
package text2barcode.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.io.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

public class FileManager {

    /**
     * Both read once at class load; the three directory constants below are built from them.
     */
    public static final String USER_HOME = System.getProperty("user.home");
    public static final String TMPDIR = System.getProperty("java.io.tmpdir");

    /* Get the application data directory */
    public static final String appDataDir = Paths.join(appData(), "Text2 Barcode LD");
    /**
     * Computed at class load; on a system that is not Windows, Linux or macOS, appData or userData
     * throws, so loading this class fails.
     */
    public static final String userDataDir = Paths.join(userData(), "Text2 Barcode LD");
    public static final String userTmpDir = Paths.join(TMPDIR, "Text2 Barcode LD");

    /**
     * System-wide base folder, shared by every user, chosen by operating system.
     */
    public static String appData() {
        if (SystemUtils.IS_OS_WINDOWS) {
            return "C:\\ProgramData";
        } else if (SystemUtils.IS_OS_LINUX) {
            return "/var/lib";
        } else if (SystemUtils.IS_OS_MAC) {
            return "/Library/Application Support";
        } else {
            throw new RuntimeException("Unsupported operating system");
        }
    }

    /**
     * Per-user base folder under the given home; for example, on Linux the home "/home/u" gives
     * "/home/u/.config".
     */
    public static String userData(String userHome) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return Paths.join(userHome, "AppData", "Local");
        } else if (SystemUtils.IS_OS_LINUX) {
            return Paths.join(userHome, ".config");
        } else if (SystemUtils.IS_OS_MAC) {
            return Paths.join(userHome, "Library", "Application Support");
        } else {
            throw new RuntimeException("Unsupported operating system");
        }
    }

    public static String userData() {
        return userData(USER_HOME);
    }

    public static File dir(File path) {
        // The result of mkdirs is ignored, so the same File comes back whether or not the folder
        // was created.
        mkdirs(path);
        return path;
    }

    public static File dir(String path) {
        return FileManager.dir(new File(path));
    }

    public static File dir(Object... paths) {
        // Path segments are joined into one path string first, then created as a folder.
        return FileManager.dir(Paths.join(paths));
    }

    public static File file(File file) {
        // Creates only the parent folders, not the file itself. A bare name has a null parent,
        // which mkdirs treats as nothing to do.
        FileManager.dir(file.getParentFile());
        return file;
    }

    public static File file(String filename) {
        return FileManager.file(new File(filename));
    }

    public static File file(Object... args) {
        return FileManager.file(Paths.join(args));
    }

    /**
     * True only when the folder was created by this call; false for null, for an existing path and
     * for a failed creation.
     */
    public static boolean mkdirs(File path) {
        if (path == null || path.exists()) {
            return false;
        }
        if (path.mkdirs()) {
            Log.d("FileManager.mkdirs: '%s'", path);
            return true;
        } else if (SystemUtils.IS_OS_UNIX) {
            // When a plain mkdirs fails on Unix, the command runs through Sys.runWithSudoPrompt,
            // and on success the folder gets read and write for all users.
            Sys.CommandResult r = Sys.runWithSudoPrompt("mkdir", "-p", path);
            if (r.isSuccess) {
                FileManager.grantReadWritePermissions(path.toString());
            }
            return r.isSuccess;
        } else {
            return false;
        }
    }

    private static boolean grantReadWritePermissions(String path) {
        Log.d("FileManager.unixGrantReadWritePermissions: '%s'", path);
        Sys.CommandResult r = Sys.runWithSudoPrompt("chmod", "a+rw", path);
        return r.isSuccess;
    }

    /**
     * Checks only the direct children, by a case-sensitive substring match on the name; a missing
     * path or a plain file gives an empty list.
     */
    public static List<File> findByNameContaining(File path, String substring) {
        List<File> result = new ArrayList<>();
        if (path.exists() && path.isDirectory()) {
            String[] fs = path.list();
            for (String fileName : fs) {
                if (fileName.contains(substring)) {
                    result.add(new File(path, fileName));
                }
            }
        }
        return result;
    }

    /* Get extension from file */
    public static String ext(File file) {
        return ext(file.toString());
    }

    public static String ext(String file) {
        // Text after the last dot, or empty when there is none: "a/b.tar.gz" gives "gz".
        return FilenameUtils.getExtension(file);
    }

    /* Get basename of file without extension */
    public static String basename(File file) {
        return basename(file.toString());
    }

    public static String basename(String file) {
        // Name without folder and last extension: "a/b.tar.gz" gives "b.tar".
        return FilenameUtils.getBaseName(file);
    }

    public static String generateUniqueFileName(String directory, String baseName) {
        File file = new File(directory, baseName);
        if (!file.exists()) { // No hay conflicto, devolver el nombre original
            return baseName;
        }

        String fileName = baseName;
        String extension = "";

        // Separar el nombre del archivo y su extensión
        int dotIndex = baseName.lastIndexOf('.');
        // Splitting at the last dot keeps the suffix before the extension: if "label.png" and
        // "label (1).png" exist, the loop returns "label (2).png". A name with no dot gets the
        // suffix at its end.
        if (dotIndex != -1) {
            fileName = baseName.substring(0, dotIndex);
            extension = baseName.substring(dotIndex);
        }

        // Generar nombres con sufijo (1), (2), etc., hasta encontrar uno libre
        int counter = 1;
        String newFileName = fileName + " (" + counter + ")" + extension;
        file = new File(directory, newFileName);

        while (file.exists()) {
            counter++;
            newFileName = fileName + " (" + counter + ")" + extension;
            file = new File(directory, newFileName);
        }
        return newFileName;
    }

    public static File generateUniqueFile(String directory, String baseName) {
        // Only picks a free name; nothing is created on disk.
        String uniqueFileName = FileManager.generateUniqueFileName(directory, baseName);
        return new File(directory, uniqueFileName);
    }

    public static File copy(File srcFile, File destFile) throws IOException {
        // Returns the destination for chaining.
        FileUtils.copyFile(srcFile, destFile);
        return destFile;
    }

    public static void delete(File file) {
        if (file.isDirectory()) {
            // Children go first because a directory is only removed once it is empty. Failures of
            // each delete are ignored.
            FileManager.delete(file.listFiles());
        }
        if (Log.isDebug()) {
            Log.d("FileManager.delete:\n\t'%s'", file);
        }
        file.delete();
    }

    public static void delete(File... files) {
        // Null is returned by listFiles for unreadable folders, so it is treated as nothing to
        // delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileManager.delete(file);
        }
    }

    public static void delete(List<File> files) {
        FileManager.delete(files.toArray(new File[0]));
    }

    public static boolean moveToTrash(File file) throws IOException {

        Log.d("FileManager.moveToTrash:\n\t'%s'", file);

        if (!file.exists()) {
            throw new IOException("The file '" + file + "' does not exist");
        }

        // Uses the platform trash through JNA when it reports one; otherwise the call is delegated
        // to Sys.moveToTrash.
        com.sun.jna.platform.FileUtils sysfileUtils = com.sun.jna.platform.FileUtils.getInstance();
        if (sysfileUtils.hasTrash()) {
            try {
                sysfileUtils.moveToTrash(file);
                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // The original error is printed, then rethrown with the file name in the message.
                throw new IOException("Could not delete '" + file + "' file: " + ioe.getMessage());
            }
        } else {
            return zaldetra.utils.Sys.moveToTrash(file); // Linux: papelera freedesktop
        }
    }

    /**
     * Order files by date.
     *
     * @param files Files
     * @param asc   Ascending or descending
     */
    public static void orderByDate(List<File> files, boolean asc) {
        if (asc) {
            // Sorts the list in place; ascending puts the oldest modification time first.
            Collections.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        } else {
            Collections.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        }
    }

    /**
     * Only regular files are collected and folders themselves are left out; each subfolder's files
     * are added in the order listFiles returns them.
     */
    public static List<File> listFilesRecursively(File directory) {
        List<File> fileList = new ArrayList<>();
        if (!directory.isDirectory()) {
            return fileList; // Retorna una lista vacía si no es un directorio válido.
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursión directa
                    fileList.addAll(FileManager.listFilesRecursively(file));
                } else {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    public static List<File> listFilesRecursively(String path) {
        return FileManager.listFilesRecursively(new File(path));
    }

    /**
     * Rebuilds a path saved under another user's home so it points into the current home. With
     * home "/Users/me" and user name "me", the prefix becomes "/Users/" (length 7);
     * "C:\Users\x\Docs\a.csv" becomes "/Users/x/Docs/a.csv", the next separator from index 7 is at
     * 8, and the result is "/Users/me/Docs/a.csv".
     */
    public static File refactorUserPath(File path, boolean mkdir) {
        Log.d("FileManager.refactorUserPath:\n\tpath:'%s' mkdir:%s)", path, mkdir);
        if (path.exists()) {
            // Paths that already exist are kept unchanged.
            return path;
        }

        String path_str = path.toString();
        if (File.separator.equals("/")) {
            path_str = path_str
                    .replace("C:\\Users\\", "/Users/")
                    .replace("\\", "/");
        }

        String path_user_home = FileManager.USER_HOME;
        String user_name = System.getProperty("user.name");

        String path_users = path_user_home.replace(user_name, "");
        int index = path_str.indexOf(File.separator, path_users.length());

        if (index == -1) {
            // No separator after the users prefix means there is no child part to move, so the
            // input is returned.
            return path;
        }

        String path_child = path_str.substring(index);
        File resolved = new File(path_user_home, path_child);
        return mkdir ? FileManager.dir(resolved) : resolved;
    }

    public static File refactorUserPath(String path, boolean mkdir) {
        return FileManager.refactorUserPath(new File(path), mkdir);
    }

    /**
     * Returns the 1-based position of the first differing byte, or -1 when both files are
     * identical. "abc" against "abd" gives 3. When one file is a prefix of the other, the result
     * is one past the shorter length: "ab" against "abc" gives 3.
     */
    public static long compareByByte(File f1, File f2) throws IOException {

        try (InputStream in1 = new BufferedInputStream(new FileInputStream(f1));
             InputStream in2 = new BufferedInputStream(new FileInputStream(f2))) {
            int ch = 0;
            long pos = 1;
            while ((ch = in1.read()) != -1) {
                if (ch != in2.read()) {
                    return pos;
                }
                pos++;
            }
            if (in2.read() == -1) {
                return -1;
            } else {
                return pos;
            }
        }
    }

    /**
     * Creates a new JFileChooser with System L&F.
     *
     * @param currentDirectoryPath Current directory path or null to use the platform default.
     * @return A new JFileChooser with System L&F.
     */
    public static JFileChooser newSysChooser(String currentDirectoryPath) {
        // Overrides updateUI, which the constructor also calls, to build the chooser's UI under
        // the system look and feel and then restore the previous one. If switching fails, old is
        // set to null, so neither the background change nor the restore happens.
        JFileChooser c = new JFileChooser(currentDirectoryPath) {
            @Override
            public void updateUI() {
                // override to install system look and feel before each
                // invocation of <code>updateUI</code>
                LookAndFeel old = UIManager.getLookAndFeel();
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Throwable ex) {
                    old = null;
                }
                super.updateUI();
                if (old != null) {
                    Color background = UIManager.getColor("Label.background");
                    setBackground(background);
                    setOpaque(true);
                    try {
                        UIManager.setLookAndFeel(old);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        // Same preferred size as newChooser.
        c.setPreferredSize(new Dimension(800, 600));
        return c;
    }

    /**
     * Creates a new JFileChooser.
     *
     * @return A new JFileChooser.
     */
    public static JFileChooser newChooser(String startPath) {
        JFileChooser c = new JFileChooser(startPath);
        c.setPreferredSize(new Dimension(800, 600));
        return c;
    }

    public static File chooserDirectory(Component parent, String path) {
        // On macOS a native FileDialog is used, and the system property makes it pick folders; the
        // parent is passed only when it is a Dialog, and the property stays set afterwards.
        if (SystemUtils.IS_OS_MAC) {
            Dialog parentDialog = null;
            if (parent instanceof Dialog) {
                parentDialog = (Dialog) parent;
            }
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            FileDialog dialog = new FileDialog(parentDialog, "Select directory", FileDialog.LOAD);
            dialog.setFile(path);
            dialog.setVisible(true);
            String name = dialog.getFile();
            String dir = dialog.getDirectory();
            // Either part being null means the dialog was cancelled.
            if (name == null || dir == null) {
                return null;
            } else {
                return new File(dialog.getDirectory(), dialog.getFile());
            }
        } else {
            JFileChooser chooser = FileManager.newChooser(path);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle("Select directory");

            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                final File dir = chooser.getSelectedFile();
                // A cancelled or blank selection gives null, so callers only check for null.
                if (dir == null || dir.getAbsolutePath().trim().length() == 0) {
                    return null;
                } else {
                    return dir;
                }
            } else {
                return null;
            }
        }
    }

    public static File chooserFile(Component parent, String path) {
        JFileChooser chooser = FileManager.newChooser(path);
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        // Null when the dialog is cancelled or closed.
        return null;
    }

    public static File getSelectedFileWithExtension(JFileChooser c) {
        File file = c.getSelectedFile();

        // Only an extension filter can add an extension; any other filter leaves the name as
        // typed.
        if (c.getFileFilter() instanceof FileNameExtensionFilter) {
            String[] exts = ((FileNameExtensionFilter) c.getFileFilter()).getExtensions();
            String nameLower = file.getName().toLowerCase();

            for (String ext : exts) {
                // Compared in lowercase, so "OUT.PNG" passes a "png" filter unchanged, while "out"
                // with filter extensions png and jpg becomes "out.png".
                if (nameLower.endsWith('.' + ext.toLowerCase())) {
                    return file;
                }
            }
            // Append first extension
            file = new File(file.toString() + '.' + exts[0]);
        }
        return file;
    }
}
