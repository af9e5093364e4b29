/*
 * Starts a SocketManager on port 0, stops it, waits for its listener thread to end, then binds the
 * same port again.
 */
package text2barcode.modules.tcp;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class SocketManagerTest {

    @Test
    void stoppingReleasesThePort() throws Exception {
        SocketManager manager = new SocketManager();
        // Port 0 lets the system choose, and the real port is read back from the listener.
        manager.start(0);
        SocketListener listener = manager.getServerSocketListener();
        int port = listener.getLocalPort();
        manager.stop();
        // Waits at most 2 s for the listener thread to finish.
        listener.join(2000);
        assertFalse(listener.isAlive());
        // This throws BindException if the stopped listener still holds the port.
        new ServerSocket(port).close();
    }
}
