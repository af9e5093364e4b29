/*
 * Accept loop thread. `run()` blocks in `accept()` and hands each client socket to the `OnAccept`
 * callback on this same thread, so a slow callback delays the next accept. Stopping relies on
 * `interrupt()` making the pending accept throw.
 */
package text2barcode.modules.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Hilo que acepta conexiones; {@link #interrupt()} cierra el socket y libera el puerto.
 */
public class SocketListener extends Thread {

    public interface OnAccept {
        void onAccept(Socket client);
    }

    private final ServerSocket serverSocket;
    private final OnAccept onAccept;

    public SocketListener(ServerSocket serverSocket, OnAccept onAccept) {
        this.serverSocket = serverSocket;
        this.onAccept = onAccept;
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (!isInterrupted() && !serverSocket.isClosed()) {
            try {
                onAccept.onAccept(serverSocket.accept());
            } catch (IOException e) {
                // An exception caused by the close in `interrupt()` is expected and not printed.
                // Any other accept error is printed and the loop goes on.
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before closing, so when `accept` throws the loop condition also sees
        // `isInterrupted()`.
        super.interrupt();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }
}
