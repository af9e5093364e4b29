/*
 * Hands out local TCP ports from a fixed range and builds PythonScript instances that give both of
 * their ports back when closed. The single shared instance records claimed ports in a set.
 * getAvailablePort and releasePort are synchronized on it, so two callers cannot claim the same
 * port from the set.
 */
package text2barcode.modules.py;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

public class PythonPortManager {

    private static final PythonPortManager instance;

    /**
     * The range is inclusive, 25000 to 26000, which is 1001 ports; each script from create takes
     * two of them.
     */
    private static final int MIN_PORT = 25000;
    private static final int MAX_PORT = 26000;

    private final Set<Integer> usedPorts = new HashSet<>();

    static {
        instance = new PythonPortManager();
    }

    private PythonPortManager() {

    }

    public static PythonPortManager getInstance() {
        return instance;
    }

    public synchronized int getAvailablePort() {
        // Scans upward from the lowest port and takes the first one that is neither claimed nor
        // bound by another socket.
        for (int port = MIN_PORT; port <= MAX_PORT; port++) {
            if (!usedPorts.contains(port) && isPortAvailable(port)) {
                usedPorts.add(port);
                return port;
            }
        }
        // Reached when every port in the range is claimed or already in use.
        throw new RuntimeException("No hay puertos disponibles en el rango especificado.");
    }

    public synchronized void releasePort(int port) {
        // Removing a port that was never claimed does nothing.
        usedPorts.remove(port);
    }

    private boolean isPortAvailable(int port) {
        // Probes by binding and at once closing a socket, so a true result only means the port was
        // free at that moment.
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public PythonScript create() {
        // Java evaluates the arguments left to right, so the callback port is claimed first: with
        // a fresh manager and free ports, callback gets 25000 and gateway gets 25001.
        return new PythonScript(getAvailablePort(), getAvailablePort()) {
            @Override
            public void close() {
                super.close();
                releasePort(callbackPort);
                releasePort(gatewayPort);
            }
        };
    }

}
