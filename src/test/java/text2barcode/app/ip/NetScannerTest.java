/*
 * Runs NetScanner over four loopback addresses while a real ServerSocket listens on only one of
 * them. It collects discoveries through the listener and waits on a latch for the stop callback
 * before checking that exactly that one address was found.
 */
package text2barcode.app.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;

/** The IP scanner as IpScannerDialog runs it, on loopback addresses only. */
class NetScannerTest {

    /**
     * Initializing this field runs TestHome's static block when the test class loads.
     */
    static final File HOME = TestHome.DIR;

    @Test
    void findsOnlyTheHostWithThePrinterPortOpen() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            NetScanner scanner = new NetScanner("127.0.0.1", "127.0.0.4", 1000, printer.getLocalPort(), 4);
            List<String> found = new CopyOnWriteArrayList<>();
            CountDownLatch done = new CountDownLatch(1);
            // Discovery callbacks may arrive on scanner threads, hence the copy-on-write list.
            scanner.setOnDiscoveryListener(device -> found.add(device.ip));
            scanner.setOnStopListener(done::countDown);
            scanner.start();
            // The result of await is ignored. If 20 seconds pass, the assertion still runs on
            // whatever was found by then.
            done.await(20, TimeUnit.SECONDS);
            assertEquals(List.of("127.0.0.1"), found);
        }
    }
}
