/*
 * Singleton that owns the template list and the FileWatcher scanning it. start registers each
 * template's script, when enabled and non-empty, under its uuid before starting the watcher; stop
 * closes all scripts before stopping it.
 */
package text2barcode.service;

import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

import text2barcode.app.template.T2bTemplate;

public class FileWatcherService
{
	/**
	 * The same list object the watcher locks and sorts.
	 */
	public final List<T2bTemplate> templates = new ArrayList<>();
	public final FileWatcher fileWatcher = new FileWatcher(templates);
	public PythonScriptManager pyScriptService = PythonScriptManager.getInstance();

	private static FileWatcherService instance;

	private FileWatcherService()
	{
	}

	public static FileWatcherService getInstance()
	{
		if (instance == null) instance = new FileWatcherService();
		return instance;
	}

	public void start()
	{
		for (T2bTemplate template : templates)
			if (template.isPythonScriptEnabled && Strings.isNotEmpty(template.pythonScript)) pyScriptService.registerScript(template.uuid, template.pythonScript);

		fileWatcher.start();
	}

	public void stop()
	{
		pyScriptService.stopAllScripts();
		fileWatcher.stop();
	}

	public boolean isRunning()
	{
		return fileWatcher.isRunning();
	}
}
