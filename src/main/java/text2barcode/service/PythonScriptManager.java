/*
 * Registry of script handlers keyed by template uuid, filled by FileWatcherService.start and read
 * by FileWatcher for each printed file.
 */
package text2barcode.service;

import java.util.HashMap;
import java.util.Map;

import text2barcode.app.py.utils.PythonScriptHandler;

public class PythonScriptManager
{
	private static final PythonScriptManager instance = new PythonScriptManager();

	private final Map<String, PythonScriptHandler> scriptInstances = new HashMap<>();

	private PythonScriptManager()
	{
	}

	public static PythonScriptManager getInstance()
	{
		return instance;
	}

	public void registerScript(String scriptId, PythonScriptHandler pythonScript)
	{
		// Registering an existing id replaces the stored handler without closing the previous one.
		scriptInstances.put(scriptId, pythonScript);
	}

	public void registerScript(String scriptId, String pythonCode)
	{
		registerScript(scriptId, new PythonScriptHandler(pythonCode));
	}

	public PythonScriptHandler removeScript(String scriptId)
	{
		return scriptInstances.remove(scriptId);
	}

	public void stopAllScripts()
	{
		// Each handler is closed before the map is emptied, so getScript returns null until
		// scripts are registered again.
		for (PythonScriptHandler script : scriptInstances.values()) script.close();
		scriptInstances.clear();
	}

	public PythonScriptHandler getScript(String scriptId)
	{
		return scriptInstances.get(scriptId);
	}
}
