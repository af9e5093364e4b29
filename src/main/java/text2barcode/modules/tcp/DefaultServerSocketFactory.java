/*
 * `ServerSocketFactory` that builds plain `ServerSocket` objects, passing the port, backlog and
 * bind address unchanged to the matching constructor.
 */
package text2barcode.modules.tcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

public class DefaultServerSocketFactory extends ServerSocketFactory {

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // Port 0 lets the system pick a free port, which `getLocalPort()` reports afterwards.
        return new ServerSocket(port);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return new ServerSocket(port, backlog);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress iface) throws IOException {
        return new ServerSocket(port, backlog, iface);
    }
}
