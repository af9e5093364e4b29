/*
 * Polls template folders on a background thread and prints the files that match each template.
 * start creates a daemon thread running run(), which every 500 ms locks the shared template list,
 * sorts it, and scans the directory of each fileScan template. Each regular file is checked
 * against the template's extensions and name pattern, or unzipped if it is an archive, then
 * printed through a PrintContext, then deleted or renamed per the template's post-file action. A
 * file whose processing throws is renamed with a .failed name. stop clears isRunning and
 * interrupts the thread, and the thread field tells a replaced thread to exit.
 */
package text2barcode.service;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import zaldetra.utils.ZipUtil;

import text2barcode.app.py.utils.PrintHandler;
import text2barcode.app.py.utils.PythonPrintHandler;
import text2barcode.app.py.utils.PythonScriptHandler;
import text2barcode.app.template.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.printer.PrintContext;
import text2barcode.printer.PrintExecutorFactory;
import text2barcode.utils.FileManager;
import text2barcode.utils.Lang;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Log;
import text2barcode.utils.SearchCriteria;

public class FileWatcher implements Runnable, Comparator<T2bTemplate>
{
	/**
	 * Shared with FileWatcherService and also the monitor each scan holds, so the in-place sort
	 * happens only under that lock.
	 */
	private final List<T2bTemplate> templates;

	/**
	 * The only thread allowed to scan; run() exits once this no longer refers to its own thread.
	 */
	private volatile Thread thread;
	/**
	 * Volatile so the scanning thread sees stop() clear it from another thread.
	 */
	private volatile boolean isRunning;

	public FileWatcher(List<T2bTemplate> templates)
	{
		this.templates = templates;
	}

	@Override
	public int compare(T2bTemplate t0, T2bTemplate t1)
	{
		return t0.compareTo(t1);
	}

	@Override
	public void run()
	{
		// The loop ends when stop clears isRunning or start swaps in a new thread.
		while (isRunning && thread == Thread.currentThread()) try
			{
				// One scan at a time: a restarted watcher waits for the previous thread's scan, then scans if still current
				synchronized (templates)
				{
					// Rechecked after taking the lock, since stop or start may have run while this
					// thread waited for it.
					if (isRunning && thread == Thread.currentThread()) monitorTemplates();
				}

				// The sleep is outside the lock, and an interrupt from stop ends it early.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag before leaving the loop.
				Thread.currentThread().interrupt();
				break;
			}
	}

	private void monitorTemplates()
	{
		// Sorting by T2bTemplate's own order fixes which template sees a file first when several
		// watch the same folder.
		Collections.sort(templates, this);

		for (int i = 0; i < templates.size(); i++)
		{
			T2bTemplate template = templates.get(i);

			if (template.serviceType == T2bTemplate.ServiceType.fileScan)
			{
				File dir = template.path();
				if (dir == null || !dir.exists()) continue;

				// Only when both reading and writing are denied is this reported here; otherwise
				// listFiles below decides.
				if (!dir.canRead() && !dir.canWrite())
				{
					Events.notifyError(new FileWatcherError("SecurityException", "Access denied by the system", true));
					continue;
				}

				File[] list = dir.listFiles();
				// listFiles returns null when the path is not a directory or an I/O error occurs.
				if (list == null)
				{
					Events.notifyError(new FileWatcherError("SecurityException", "Access denied by the system", true));
					continue;
				}

				// Subdirectories are skipped; only top-level files are considered.
				for (File file : list) if (file.isFile()) handleFileDetection(template, file);
			}
		}
	}

	/**
	 * Errors after a successful print are only reported; an error from processFile itself also
	 * renames the file to a unique .failed name in the same folder.
	 */
	private void handleFileDetection(T2bTemplate t, File f)
	{
		try
		{
			// STEP: Execute all actions with the template
			if (processFile(t, f)) try
			{
				postProcessFile(t, f);
			}
			catch (Exception e)
			{
				Events.notifyError(new FileWatcherError(e, true));
			}
		}
		catch (Exception e)
		{
			Events.notifyError(FileWatcherError.of(e));

			String failedFileName = FileManager.basename(f.getName()) + ".failed";

			File failedFile = FileManager.generateUniqueFile(f.getParent(), failedFileName);
			if (!f.renameTo(failedFile)) Events.notifyError(new FileWatcherError("Permission denied", "Failed to rename '" + failedFile + "' file", true));
		}
	}

	private static boolean isValidFileExtension(T2bTemplate template, String extension)
	{
		// Both sides are trimmed and lowercased, so an extension of "TXT " matches a lookFileExt
		// of "txt".
		extension = extension.trim().toLowerCase();
		String expectedFileExtensions = template.lookFileExt.toLowerCase();

		// If there isn't a comma and the expected extension matches the provided extension, return true
		if (!expectedFileExtensions.contains(",") && expectedFileExtensions.trim().equals(extension)) return true;

		// Split the expected extensions by comma and check each one
		String[] exts = expectedFileExtensions.split(Pattern.quote(","));

		// With lookFileExt "txt, csv" the split gives "txt" and " csv"; each is trimmed, so "csv"
		// matches.
		for (String ext : exts) if (ext.trim().equals(extension)) return true;

		return false;
	}

	private static boolean doesFilenameMatchPattern(T2bTemplate template, String fileName)
	{
		// With name matching off, every name passes.
		if (!template.isLookFileName) return true;

		SearchCriteria criteria = SearchCriteria.get(template.lookFileName);
		return criteria.matches(fileName);
	}

	public static boolean isFileMatchingTemplate(T2bTemplate template, String fileName)
	{
		return isValidFileExtension(template, FileManager.ext(fileName)) && doesFilenameMatchPattern(template, fileName);
	}

	public static boolean isZipFileValidForProcessing(T2bTemplate template, File zip) throws Exception
	{
		// True only if unzipping is enabled and at least one entry name passes the same extension
		// and name checks.
		if (!template.isUnzip) return false;

		List<String> zipEntryNames = ZipUtil.unzipNames(zip);
		for (String zipEntryName : zipEntryNames)
			if (isFileMatchingTemplate(template, zipEntryName)) return true;

		return false;
	}

	private boolean processFile(T2bTemplate template, File fileDetected) throws Exception
	{
		// Lowercased here, so both the ".zip" test and the template checks see a lowercase name.
		String fileName = fileDetected.getName().toLowerCase();

		// Process ZIP files if applicable
		if (fileName.endsWith(".zip") && isZipFileValidForProcessing(template, fileDetected))
		{
			// Same-folder mode only extracts and trashes residues; extracted files that land at
			// the folder's top level are picked up by a later scan.
			if (template.isUnzipToSameFolder) processZipFileInSameFolder(template, fileDetected);
			else processZipFileInSubfolder(template, fileDetected);

			// Returning true sends the zip itself on to postProcessFile.
			return true;
		}

		// Process non-ZIP files if they match template conditions
		if (isFileMatchingTemplate(template, fileName))
		{
			// Process the single file
			printFile(template, fileDetected, fileDetected, 0, 1);

			return true;
		}

		// A non-matching file is left untouched and is seen again on the next scan.
		return false;
	}

	private void processZipFileInSameFolder(T2bTemplate template, File fileZip) throws Exception
	{
		Events.notifyLog(Lang.get("file.unzipping", fileZip));
		List<File> files = ZipUtil.unzip(fileZip, fileZip.getParentFile());

		for (File f : files)
		{
			if (f.isFile())
			{
				String fileName = f.getName().toLowerCase();
				// Non-matching extracted files are trashed only when removeResiduesTheZip is set;
				// directories are never trashed here.
				if (template.removeResiduesTheZip && !isFileMatchingTemplate(template, fileName)) FileManager.moveToTrash(f);
			}
		}
	}

	private void processZipFileInSubfolder(T2bTemplate template, File fileZip) throws Exception
	{
		Events.notifyLog(Lang.get("file.unzipping", fileZip));
		// A unique folder beside the zip receives its contents.
		File destDir = FileManager.generateUniqueFile(fileZip.getParent(), FileManager.basename(fileZip.getName()));
		ZipUtil.unzip(fileZip, destDir);

		try
		{
			processDirectory(template, destDir, fileZip);
		}
		finally
		{
			// Runs even when printing throws, so the extracted folder is trashed on failure too.
			if (template.removeResiduesTheZip) FileManager.moveToTrash(destDir);
		}
	}

	private void processDirectory(T2bTemplate template, File directory, File originalZip) throws Exception
	{
		// Names are lowercased for matching, as in processFile.
		List<File> matchingFiles = FileManager.listFilesRecursively(directory).stream().filter(file -> isFileMatchingTemplate(template, file.getName().toLowerCase())).collect(Collectors.toList());

		// Checking isRunning stops a multi-file archive part-way once stop is called, for example
		// from a script's cancel listener.
		for (int i = 0; i < matchingFiles.size() && isRunning; i++)
			printFile(template, originalZip, matchingFiles.get(i), i, matchingFiles.size());
	}

	private void printFile(T2bTemplate template, File fileDetected, File currentFile, int currentIndex, int totalFiles) throws Exception
	{
		Events.notifyLog(Lang.get("file.processing.location", currentFile, template.name));

		PrintExecutorFactory executorFactory = new PrintExecutorFactory();
		// A script registered under the template's uuid receives print events, but only when
		// LicenseManager.get().canTry() holds.
		PythonScriptHandler pythonScript = PythonScriptManager.getInstance().getScript(template.uuid);
		if (pythonScript != null && LicenseManager.get().canTry())
		{
			pythonScript.setOutputListener((line, isError) ->
			{
				if (isError) Events.notifyError(new FileWatcherError(line));
				else Events.notifyLog(line);
			});

			PrintHandler eventHandler = pythonScript.getPrintHandler();
			// For a zip, fileDetected is the archive and currentFile the extracted entry; a single
			// file passes index 0 of 1.
			PythonPrintHandler pythonPrintHandler = PythonPrintHandler.createFromFileScan(eventHandler, template.path, fileDetected, currentFile, currentIndex, totalFiles);
			// Cancelling from the script stops the whole watcher, not just this file.
			pythonPrintHandler.setCancelListener(() -> stop());
			executorFactory.setPrintListener(pythonPrintHandler);
		}

		PrintContext printContext = new PrintContext(template, executorFactory);
		printContext.printFile(currentFile);
	}

	private void postProcessFile(T2bTemplate template, File fileDetected) throws Exception
	{
		// Any other action leaves the file where it is.
		if (template.postFileAction == T2bTemplate.PostFileAction.DELETE)
		{
			Log.d("WatchFiles.postProcessFile: rm " + fileDetected);
			// Thrown errors here are caught in handleFileDetection and only reported; the file is
			// not renamed to .failed.
			if (!FileManager.moveToTrash(fileDetected)) throw new Exception("Could not delete '" + fileDetected + "' file");
			Events.notifyLog(Lang.get("file.deleted", fileDetected.getName()));
		}
		else if (template.postFileAction == T2bTemplate.PostFileAction.CHANGE_EXT)
		{
			String destFileName = FileManager.basename(fileDetected) + "." + template.postChangeExt;
			File dest = FileManager.generateUniqueFile(fileDetected.getParent(), destFileName);
			if (!fileDetected.renameTo(dest)) throw new Exception("Failed to rename '" + fileDetected + "' to '" + dest + "'");
			Log.d("WatchFiles.postProcessFile: mv '" + fileDetected + "' to '" + dest + "'");
			Events.notifyLog(Lang.get("file.renamed.to", fileDetected.getName(), dest.getName()));
		}
	}

	public final void start()
	{
		synchronized (this)
		{
			// stop is synchronized on this same monitor, so calling it here re-enters the lock.
			if (thread != null && thread.isAlive()) stop();

			thread = new Thread(this);
			thread.setName("FileWatcher");
			thread.setPriority(Thread.MIN_PRIORITY);
			// A daemon thread does not keep the JVM alive on exit.
			thread.setDaemon(true);

			// Set before starting so the loop in run() does not exit at once
			isRunning = true;
			thread.start();
		}
		Events.notifyServicesStarted(true);
	}

	public synchronized void stop()
	{
		Events.notifyServicesStoped(true);
		isRunning = false;
		if (thread != null)
		{
			thread.interrupt();
			try
			{
				// Waits at most 10 ms; a thread still mid-scan finishes its pass, and run() then
				// exits because thread no longer refers to it.
				thread.join(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	public boolean isRunning()
	{
		return isRunning;
	}
}
