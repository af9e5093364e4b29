/*
 * Polls a set of folder templates once a second on a background daemon thread and prints matching
 * files through a callback. run sorts the template list, lists each readable and writable folder,
 * and passes every regular file to watchFile. watchFile filters the file with validFile, converts
 * txt or zpl to a temporary PDF, builds a panel and hands it to the callback, then deletes or
 * renames the source. Zip files are unpacked beside themselves and their entries fed back through
 * watchFile. With no callback, nothing is printed, but matching files still get their delete or
 * rename step.
 */
package zaldetra.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.ZipUtil;
import zaldetra.utils.ZplViewer;

/**
 * Acts as its own Comparator, so run can sort templates by PdfTemplate's natural order.
 */
public class WatchFiles implements Runnable, Comparator<PdfTemplate> {

    private Thread thread;
    private Callback callback;
    private final List<PdfTemplate> templates = new ArrayList<PdfTemplate>();

    /**
     * Any running watcher is stopped first, so each instance has at most one scanning thread;
     * being a daemon, it does not keep the JVM alive.
     */
    public void start(Callback callback) {
        stop();
        this.callback = callback;
        this.thread = new Thread(this);
        this.thread.setPriority(Thread.MIN_PRIORITY);
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void start() {
        this.start(null);
    }

    public void stop() {
        if (this.thread != null) {
            this.thread.stop();
            this.thread = null;
        }
    }

    public int compare(PdfTemplate v1, PdfTemplate v2) {
        return v1.compareTo(v2);
    }

    public void run() {

        File path;
        File[] list;
        String fileExt;
        PdfTemplate template;

        while (true) {
            // Sorted in place at the start of every pass, so insertion order is not kept.
            Collections.sort(templates, this);

            for (int i = 0; i < templates.size(); i++) {

                template = templates.get(i);
                path = template.path();

                // Unset or vanished folders are skipped silently, while unreadable ones are
                // reported through faild.
                if (path == null || !path.exists()) {
                    continue;
                }
                if (!path.canRead() || !path.canWrite()) {
                    faild(new java.lang.SecurityException("Access denied by the system"));
                    continue;
                }

                // listFiles returns null on an I/O error, which is also reported as access denied.
                list = path.listFiles();

                if (list == null) {
                    faild(new java.lang.SecurityException("Access denied by the system"));
                    continue;
                }

                for (File f1 : list) {
                    // Each file has its own try, so one failure does not stop the rest of the
                    // folder.
                    try {

                        if (f1.isFile()) {
                            fileExt = FileManager.ext(f1).toLowerCase();
                            watchFile(f1, fileExt, template);
                        }
                    } catch (Exception e) {
                        faild(e);
                    }
                }
            }

            try {
                // Interrupting the thread during this pause ends run.
                Thread.sleep(1000);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Returns true only for a non-zip file whose extension and name the template accepts. A zip
     * never returns true, but when isUnzip is set it is consumed here instead.
     */
    public boolean validFile(File file, String fileExt, PdfTemplate template) throws Exception {
        List<File> files;
        if (fileExt.equals("zip")) {

            if (!template.isUnzip) {
                return false;
            }
            log("Unzipping file " + file);
            // The archive is deleted after extraction, and each extracted file goes straight
            // through watchFile within this same call.
            files = ZipUtil.unzip(file, file.getParentFile());

            file.delete();

            for (File f : files) {
                if (f.isFile()) {
                    watchFile(f, FileManager.ext(f).toLowerCase(), template);
                }
            }

            return false;
        }

        if (!template.validExt(fileExt)) {
            return false;
        }

        if (!template.validLookFileName(file)) {
            return false;
        }

        return true;
    }

    public void watchFile(File file, String fileExt, PdfTemplate template) throws Exception {
        if (!validFile(file, fileExt, template)) {
            return;
        }

        log("Processing the file '" + file + "'");
        PDPanelView pdfPanel = new PDPanelView(template);
        File pdf = file;

        // pdf changes only for txt and zpl, and that difference is what marks it as a temporary
        // for the finally block to delete.
        if (fileExt.equals("txt") || fileExt.equals("zpl")) {
            pdf = File.createTempFile("zpl", ".pdf");
            pdf.deleteOnExit();

            ZplViewer api = template.zpl.api();
            api.storeFile(file, pdf);
            pdfPanel.crear_cut_default = true;
        }

        // leerPdf runs before the try, so if it throws, cerrarPdf is not called; once the PDF is
        // open, it is always closed.
        template.leerPdf(pdf);
        try {
            template.crearPaguinas(pdfPanel);

            log("Printing '" + pdf.getName() + "' to '" + template.impresora + "'");

            // The callback does the actual printing. If it throws, the exception leaves watchFile
            // before the delete-or-rename step, so the source file is kept.
            watch(template, pdfPanel);

            log("Successful printing '" + pdf.getName() + "'");
        } finally {
            template.cerrarPdf();
            if (pdf != file) {
                pdf.delete();
            }
        }

        // Act after printing. Delete or rename the file.
        postProccesingFieAction(file, template);
    }

    /**
     * A value of 0 moves the file to the trash and 1 renames it through changeExt; any other value
     * leaves it untouched. Either failure throws, and run reports it through faild.
     */
    void postProccesingFieAction(File file, PdfTemplate template) throws Exception {

        if (template.postProccesingFieAction == 0) {

            // DELETE
            if (!FileManager.moveToTrash(file)) {
                throw new Exception("Could not delete '" + file + "' file");
            }
            log("'" + file.getName() + "' file deleted\n");
            return;
        }

        if (template.postProccesingFieAction == 1) {
            File renamefile = template.changeExt(file);
            // changeExt returning the same path is taken as a failed rename.
            if (file.equals(renamefile)) {
                throw new Exception("Failed to rename '" + file + "' file");
            }
            log("'" + file.getName() + "' file rename for '" + renamefile.getName() + "'\n");
            return;
        }
    }

    /**
     * Returns a copy, so callers cannot edit the watched list through it.
     */
    public ArrayList<PdfTemplate> templates() {
        return new ArrayList<PdfTemplate>(templates);
    }

    public void add(PdfTemplate template) {
        templates.add(template);
    }

    public void addAll(List<PdfTemplate> templates) {
        for (PdfTemplate it : templates) {
            add(it);
        }
    }

    public void remove(PdfTemplate template) {
        templates.remove(template);
    }

    public void setTemplates(List<PdfTemplate> list) {
        templates.clear();
        templates.addAll(list);
    }

    /**
     * Unlike log and watch, this declares no checked exception, so run's catch blocks can call it
     * directly.
     */
    public void faild(Exception e) {
        if (callback != null) {
            callback.onWatchFaild(e);
        }
    }

    public void log(String message) throws Exception {
        if (callback != null) {
            callback.onWatchLog(message);
        }
    }

    public void watch(PdfTemplate template, PDPanelView view) throws Exception {
        if (callback != null) {
            callback.onWatchFile(template, view);
        }
    }

    public interface Callback {

        public void onWatchFaild(Exception e);

        public void onWatchLog(String log) throws Exception;

        public void onWatchFile(PdfTemplate template, PDPanelView view) throws Exception;
    }
}
