/*
 * Creates a script from source code through the shared port manager, applies a user-configured
 * Python executable path, and lazily fetches the script's PrintHandler entry point; close shuts
 * the script down.
 */
package text2barcode.app.py.utils;

import java.io.Closeable;

import text2barcode.db.Pref;
import text2barcode.modules.py.PythonPortManager;
import text2barcode.modules.py.PythonScript;

public class PythonScriptHandler implements Closeable 
{
    private final PythonScript script;
    private PrintHandler printHandler;
    
    public PythonScriptHandler(String code) {
        PythonPortManager portManager = PythonPortManager.getInstance();
        script = portManager.create();
        script.setScriptFromCode(code);
        
        Pref userPref = Pref.user();
        String pythonExecutablePath = userPref.getString("PYTHON_EXECUTABLE_PATH");
        // A null or empty preference leaves the script's default executable in place.
        if (pythonExecutablePath != null && !pythonExecutablePath.isEmpty()) {
            script.setPythonExecutablePath(pythonExecutablePath);
        }
    }
    
    public void setOutputListener(PythonScript.OutputListener listener) {
        script.setOutputListener(listener);
    }
    
    public PrintHandler getPrintHandler() throws Exception {
        // Fetched once and cached, so later calls return the same object.
        if (printHandler == null) {
            printHandler = script.getPythonEntryPoint("PrintHandler", PrintHandler.class);
        }
        return printHandler;
    }
    
    @Override
    public void close() {
        script.close();
    }
    
    public int exitValue() {
        return script.exitValue();
    }
}
