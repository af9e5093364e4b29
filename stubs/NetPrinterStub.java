// Stand-in for a network label printer (raw TCP "port 9100" printing, as used by NetPrinter).
// Listens on 127.0.0.1 and saves the bytes of each job (one connection) to a file, as a printer would receive them.
// Run: java stubs/NetPrinterStub.java [port, default 9200] [dir, default stub-jobs]
// (9200, not the printers' 9100: the app's Web print API listens on 9100.) Point a printer at 127.0.0.1:9200.
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NetPrinterStub {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stub-jobs");
        Files.createDirectories(dir);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("printer stand-in on 127.0.0.1:" + port + ", jobs in " + dir.toAbsolutePath());
            for (int n = 1; ; n++) {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    byte[] job = in.readAllBytes();
                    Path file = dir.resolve(String.format("job-%d-%d.prn", System.currentTimeMillis(), n));
                    Files.write(file, job);
                    System.out.println(file + " (" + job.length + " bytes)");
                }
            }
        }
    }
}
