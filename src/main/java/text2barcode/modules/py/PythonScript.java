/*
 * Runs a Python script as a child process and links it to this JVM through a Py4J GatewayServer,
 * so Java can call an object defined in Python through a Java interface. The constructor starts
 * the gateway on the given ports. The script is then set from a file or from code.
 * getPythonEntryPoint copies it into a temporary file with bootstrap lines appended, launches the
 * interpreter, and blocks until the script calls notifyPythonIsReady back through the gateway or
 * writes to stderr. Two reader threads forward the child's stdout and stderr to a listener or the
 * console, and close shuts down the gateway, then stops the process and deletes the temporary
 * file.
 */
package text2barcode.modules.py;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import py4j.GatewayServer;

import text2barcode.utils.Log;

public class PythonScript implements Closeable {

    //-- Variables que definen el proceso Python --
    private File tempPythonScriptFile;
    /**
     * Each setter fills one of these two fields and sets the other to null, so the file path takes
     * priority only when it was set last.
     */
    private String scriptFilePath;
    private String scriptCode;
    /**
     * Kept in a field so stopPythonProcess can join it; the stderr thread is not kept.
     */
    private Thread stdoutThread;

    //-- Variable para almacenar la ruta del ejecutable de Python --
    private String pythonExecutablePath;

    //-- Variables que definen el estado del proceso Python --
    private boolean pythonReady = false;
    /**
     * Null until the first getPythonEntryPoint call starts a process.
     */
    private Process pythonProcess;
    private BufferedWriter stdin;
    private BufferedReader stdout;
    private BufferedReader stderr;
    /**
     * Atomic because the stderr reader thread sets it while another thread reads it in
     * waitForPythonToBeReady; it stays true until the next launch resets it.
     */
    private final AtomicBoolean errorOccurred = new AtomicBoolean(false);
    private OutputListener outputListener;

    /**
     * Stays -1 until stopPythonProcess reads the exit code of a started process.
     */
    private int exitValue = -1;

    //-- Variables que definen el estado de la comunicación con Python --
    private final GatewayServer gatewayServer;
    public final int callbackPort;
    public final int gatewayPort;

    public PythonScript(int callbackPort, int gatewayPort) {
        Log.d("PythonScript.<init>(" + callbackPort + ", " + gatewayPort + ")");
        this.callbackPort = callbackPort;
        this.gatewayPort = gatewayPort;
        // Passing this as the entry point makes gateway.entry_point in Python refer to this
        // object, which is how the generated script reaches notifyPythonIsReady. The zeros are
        // Py4J's connect and read timeouts, where zero means no limit.
        gatewayServer = new GatewayServer(this, gatewayPort, callbackPort, 0, 0, null);
        // Started in the constructor, so the gateway port is listening before any script is
        // launched.
        gatewayServer.start();
    }

    //--- Comunicación con proceso Python --
    public synchronized void notifyPythonIsReady() {
        Log.d("PythonScript.notifyPythonIsReady");
        // Set while holding the monitor, so the waiting thread sees the change after it wakes.
        pythonReady = true;
        notifyAll(); // Notify waiting threads
    }

    public synchronized void waitForPythonToBeReady() throws InterruptedException {
        Log.d("PythonScript.waitForPythonToBeReady");
        // The loop guards against spurious wakeups and ends on either readiness or any stderr
        // output.
        while (!pythonReady && !errorOccurred.get()) {
            wait(); // Wait for the Python script to signal readiness or an error
        }
        if (errorOccurred.get()) {
            // Any line on stderr, a warning included, sets the flag, so a script that prints to
            // stderr before it is ready fails here.
            throw new IllegalStateException("Error occurred in Python script, check stderr for details.");
        }
    }

    //--- Definición del script ---
    public void setScriptFromFile(String filePath) {
        this.scriptFilePath = filePath;
        this.scriptCode = null;
    }

    public void setScriptFromCode(String code) {
        this.scriptCode = code;
        this.scriptFilePath = null;
    }

    public void setOutputListener(OutputListener outputListener) {
        this.outputListener = outputListener;
    }

    //--- process ---
    private File createTempScriptFile(String pythonEntryPoint) throws IOException {
        Log.d("PythonScript.createTempScriptFile: " + pythonEntryPoint);
        if (scriptFilePath == null && scriptCode == null) {
            throw new IllegalStateException("No Python script loaded. Please load a script before executing.");
        }
        File tempScriptFile = File.createTempFile("python_script_", ".py");
        // A fallback only, since stopPythonProcess deletes the file earlier when it runs.
        tempScriptFile.deleteOnExit();
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempScriptFile), "UTF-8"))) {
            // Escribir el código del script en el archivo temporal
            if (scriptFilePath != null) {
                // The file is copied line by line, so its line endings become the platform's
                // newLine.
                try (BufferedReader reader = new BufferedReader(new FileReader(scriptFilePath, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.newLine();
                    }
                }
            } else {
                writer.write(scriptCode);
                writer.newLine();
            }
            // Añadir el código para obtener el gateway y notificar que está listo
            writer.newLine();
            writer.write("from py4j.java_gateway import JavaGateway, CallbackServerParameters, GatewayParameters;");
            writer.newLine();
            // pythonEntryPoint is inserted followed by "()", so it must name something the script
            // defines that can be called; "Handler" becomes python_server_entry_point=Handler().
            // The two ports must match the ones given to the Java gateway.
            writer.write("gateway = JavaGateway(\n" +
                    "    gateway_parameters=GatewayParameters(port=" + gatewayPort + "),\n" +
                    "    callback_server_parameters=CallbackServerParameters(port=" + callbackPort + "),\n" +
                    "    python_server_entry_point=" + pythonEntryPoint + "()\n" +
                    ");");
            writer.newLine();
            writer.write("java_entry = gateway.entry_point;");
            writer.newLine();
            // This call reaches notifyPythonIsReady on this object and releases
            // waitForPythonToBeReady.
            writer.write("java_entry.notifyPythonIsReady();");
            writer.newLine();
            return tempScriptFile;
        }
    }

    /**
     * The cast to V is unchecked; javaProxyClass is the interface the Python object is exposed
     * through, and a V that does not match fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <V> V getPythonEntryPoint(String pythonEntryPoint, Class<?> javaProxyClass) throws IOException, InterruptedException {
        Log.d("PythonScript.getPythonEntryPoint: " + pythonEntryPoint);

        // Si el proceso Python no está en ejecución, iniciarlo
        if (pythonProcess == null || !pythonProcess.isAlive()) {
            // The flags are reset before launch so that a previous process's state cannot end the
            // wait early or fail it.
            pythonReady = false;
            errorOccurred.set(false);
            File tempScriptFile = createTempScriptFile(pythonEntryPoint);
            startPythonProcess(tempScriptFile);
        }

        // Esperar a que Python esté listo (señalización)
        waitForPythonToBeReady();

        // Obtener el `python_server_entry_point` como interfaz Java
        return (V) gatewayServer.getPythonServerEntryPoint(new Class[]{javaProxyClass});
    }

    //--- Detectar el ejecutable de Python ---
    public static String detectPythonExecutablePath() throws IOException {
        // A set environment variable wins; if it is not an existing executable file, the method
        // throws instead of searching PATH.
        String envVarName = "PYTHON_EXECUTABLE_PATH";
        String pythonPath = System.getenv(envVarName);

        if (pythonPath != null && !pythonPath.isEmpty()) {
            File pythonExecutable = new File(pythonPath);
            if (pythonExecutable.exists() && pythonExecutable.canExecute()) {
                return pythonPath;
            } else {
                throw new IllegalStateException("The Python path specified in the environment variable " + envVarName + " is invalid or not executable.");
            }
        }

        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("win")) {
            // Returns only the first line of the output, trimmed, and returns an empty string when
            // nothing is printed.
            return executeCommand("where python");
        } else {
            pythonPath = executeCommand("which python3");
            if (pythonPath == null || pythonPath.isEmpty()) {
                pythonPath = executeCommand("which python");
            }
            if (pythonPath == null || pythonPath.isEmpty()) {
                throw new IllegalStateException("No Python executable found.");
            }
            return pythonPath;
        }
    }

    private static String executeCommand(String command) throws IOException {
        // The process is not waited on; only the first line of stdout is read before the reader is
        // closed.
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        reader.close();
        // An empty string stands for no output, which is why callers test isEmpty; null is never
        // returned.
        return line != null ? line.trim() : "";
    }

    public String getPythonExecutablePath() {
        return pythonExecutablePath;
    }

    public void setPythonExecutablePath(String pythonExecutablePath) {
        this.pythonExecutablePath = pythonExecutablePath;
    }

    private String resolvePythonExecutablePath() throws IOException {
        // A path given through the setter wins; otherwise detection runs again on every launch.
        if (pythonExecutablePath != null && !pythonExecutablePath.isEmpty()) {
            return pythonExecutablePath;
        }
        return detectPythonExecutablePath();
    }

    private void startPythonProcess(File scriptPath) throws IOException {
        this.tempPythonScriptFile = scriptPath;
        // Crear y lanzar el proceso de Python
        ProcessBuilder pb = new ProcessBuilder(resolvePythonExecutablePath(), "-u", scriptPath.getPath());
        // The "-u" flag and PYTHONUNBUFFERED both stop the child from buffering output, so lines
        // reach the reader threads as soon as they are printed.
        Log.d("PythonScript.startPythonProcess: " + pb.command());
        // stderr is kept separate because its output is the error signal watched by the stderr
        // thread.
        pb.redirectErrorStream(false);

        // Asegurar el uso de UTF-8
        pb.environment().put("PYTHONUNBUFFERED", "1");
        // Matches the UTF-8 readers and writer built below, so non-ASCII text is decoded the same
        // on both sides.
        pb.environment().put("PYTHONIOENCODING", "utf-8");

        pythonProcess = pb.start();

        // Feeds exec; it stays null until a process starts, so exec needs getPythonEntryPoint to
        // run first.
        stdin = new BufferedWriter(new OutputStreamWriter(pythonProcess.getOutputStream(), "UTF-8"));
        stdout = new BufferedReader(new InputStreamReader(pythonProcess.getInputStream(), "UTF-8"));
        stderr = new BufferedReader(new InputStreamReader(pythonProcess.getErrorStream(), "UTF-8"));

        // Imprimir salida estándar y error estándar a la vez, y reaccionar a errores
        stdoutThread = new Thread(() -> {
            try {
                String line;
                // Reads until the child closes its stdout, normally when it exits.
                while ((line = stdout.readLine()) != null) {
                    // The listener field is read on each line, so changing it affects only the
                    // lines that follow.
                    if (outputListener != null) {
                        outputListener.onOutput(line, false);
                    } else {
                        System.out.println(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stdout.close();
                } catch (IOException e) {
                }
            }
        });
        Thread stderrThread = new Thread(() -> {
            try {
                String line;
                while ((line = stderr.readLine()) != null) {
                    // Inside the lambda, this is the PythonScript instance, the same monitor
                    // waitForPythonToBeReady waits on, so the notifyAll wakes that waiter.
                    errorOccurred.set(true);
                    synchronized (this) {
                        notifyAll(); // Notify waiting threads of error
                    }
                    if (outputListener != null) {
                        outputListener.onOutput(line, true);
                    } else {
                        System.err.println(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    stderr.close();
                } catch (IOException e) {
                }
            }
        });
        // Only the stdout thread is lowered; the stderr thread, which signals errors, keeps the
        // default priority.
        stdoutThread.setPriority(Thread.MIN_PRIORITY);
        stdoutThread.start();
        stderrThread.start();
    }

    public void exec(String command) throws IOException {
        System.out.println(">> " + command);
        stdin.write(command);
        stdin.newLine();
        // Without the flush the command would stay in the BufferedWriter and never reach the
        // child.
        stdin.flush();
    }

    //--- close ---
    private void stopPythonProcess() {
        Log.d("PythonScript.stopPythonProcess: " + tempPythonScriptFile);
        try {
            // Cerrar los flujos de entrada/salida
            if (stdin != null) {
                // Closing stdin sends end of input to the child.
                stdin.close();
            }

            if (stdoutThread != null) {
                Log.d("PythonScript.stdoutThread.join()");
                // Waits at most one millisecond, so remaining stdout lines may still be printed
                // after close returns.
                stdoutThread.join(1);
            }

            if (pythonProcess != null && pythonProcess.isAlive()) {
                // Esperar a que el proceso termine o forzar su cierre
                Log.d("PythonScript.pythonProcess.waitFor()");
                // destroy asks the process to end, and waitFor then blocks until it does, with no
                // timeout.
                pythonProcess.destroy();  // Intentar cerrar el proceso
                pythonProcess.waitFor();  // Esperar a que el proceso finalice
            }

            if (pythonProcess != null) {
                // Safe to call because the process has ended; if it had already exited on its own,
                // its own code is recorded.
                exitValue = pythonProcess.exitValue();
                Log.d("PythonScript Process exited with code: " + exitValue);
            }
            // Eliminar el archivo temporal
            if (tempPythonScriptFile != null) {
                tempPythonScriptFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The finally block stops the process even when the gateway shutdown throws.
        try {
            if (this.gatewayServer != null) {
                this.gatewayServer.shutdown();
            }
        } finally {
            stopPythonProcess();
        }
    }

    /**
     * Returns -1 until close has stopped a started process.
     */
    public int exitValue() {
        return exitValue;
    }

    public interface OutputListener {
        /**
         * isError is true for lines from stderr; it is called on the reader threads, not on the
         * caller's thread.
         */
        void onOutput(String line, boolean isError);
    }

}
