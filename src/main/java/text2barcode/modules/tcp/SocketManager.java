/*
 * Runs a TCP or TLS server. start opens a server socket and hands it to a SocketListener named
 * after this manager. Each accepted client arrives in onAccept, which queues handleRequest on the
 * executor. With a CertificateIdentity the sockets come from its SSL factory, otherwise from
 * DefaultServerSocketFactory, and the factory is built once and cached. Only one listener is kept,
 * because each start stops the previous one.
 */
package text2barcode.modules.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

public class SocketManager implements SocketListener.OnAccept {
    /**
     * Shared by every manager built without its own executor, so at most four client handlers run
     * at once across all of them.
     */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newFixedThreadPool(4);

    public final CertificateIdentity identity;
    public final ExecutorService executorService;
    public String name = "SocketServerManager";
    private ServerSocketFactory serverSocketFactory;
    private SocketListener serverSocketListener;

    public SocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity = identity;
        this.executorService = executorService;
    }

    public SocketManager(CertificateIdentity identity) {
        this(identity, EXECUTOR_SERVICE_POOL);
    }

    public SocketManager() {
        this(null);
    }

    public ServerSocketFactory newServerSocketFactory() throws IOException {
        if (identity != null) {
            return identity.newSSLSocketFactory(); // Create a new SSLServerSocketFactory instance
        }
        return  new DefaultServerSocketFactory();
    }

    public ServerSocketFactory getServerSocketFactory() throws IOException {
        // Because of this cache the PKCS12 stream is read only on the first call, and later starts
        // reuse the same factory.
        if (serverSocketFactory == null) {
            serverSocketFactory = newServerSocketFactory();
        }
        return serverSocketFactory;
    }

    public SocketListener getServerSocketListener() {
        return serverSocketListener;
    }

    public void start(ServerSocket serverSocket) {
        // Any earlier listener is interrupted and dropped before the new one takes its place.
        stop();
        serverSocketListener = new SocketListener(serverSocket, this);
        serverSocketListener.setName(name + "_" + serverSocket.toString());
        serverSocketListener.start();
    }

    public void start(int port) throws IOException {
        try {
            // 50 is the connection backlog; the rethrown error keeps the cause's message text but
            // not the cause itself.
            start(getServerSocketFactory().createServerSocket(port, 50));
        } catch (IOException e) {
            throw new IOException("Could not open port " + port + ": " + e.getMessage());
        }

    }

    public void start(int port, InetAddress iface) throws IOException {
        try {
            start(getServerSocketFactory().createServerSocket(port, 50, iface));
        } catch (IOException e) {
            throw new IOException("Could not open port " + port, e);
        }
    }

    public void start(int port, String iface) throws IOException {
        // The host name is resolved before any socket is opened, so an unknown host propagates as
        // UnknownHostException without the port message.
        start(port, InetAddress.getByName(iface));
    }

    public void stop() {
        if (serverSocketListener != null) {
            serverSocketListener.interrupt();
            serverSocketListener = null;
        }
    }

    public boolean isAlive() {
        if (serverSocketListener != null) {
            return serverSocketListener.isAlive();
        }
        return false;
    }

    /**
     * Empty here; a subclass overrides it to serve a client, and it runs on an executor thread
     * rather than the listener's.
     */
    public void handleRequest(final Socket client) {
    }

    @Override
    public void onAccept(Socket client) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                handleRequest(client);
            }
        });
    }
}
