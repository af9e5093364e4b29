/*
 * Runs the advertising task against a local test server that answers the banner request and serves
 * both images. It then checks the stored ads: link order, email and banner bytes on disk. A second
 * run, after the server has stopped, must still leave exactly two stored ads.
 */
package text2barcode.shedule;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import text2barcode.TestHome;
import text2barcode.TestServer;
import text2barcode.app.ads.Advertising;

class AdvertisingTaskTest {

    static final File HOME = TestHome.DIR;

    @Test
    void storesTheBannersTheServerServesAndKeepsThemWhenItDoesNotAnswer() throws Exception {
        // A PNG signature start followed by filler bytes; the content only has to come back
        // unchanged from disk.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        HttpServer server = TestServer.start(Map.of(
                "POST /marketings/banners", "{\"url\":\"{base}/img/\",\"message\":[{\"Markpayment\":{\"Freemium\":{"
                        + "\"link\":[\"https://a.example\",\"https://b.example\"],\"banners\":[\"a.png\",\"b.png\"],\"email\":\"ads@x.example\"}}}]}",
                "GET /img/a.png", png, "GET /img/b.png", png));
        new AdvertisingTask().run();
        server.stop(0);

        List<Advertising> ads = Advertising.dao.all();
        assertEquals(List.of("https://a.example", "https://b.example"), List.of(ads.get(0).pageUrl, ads.get(1).pageUrl));
        assertEquals("ads@x.example", ads.get(1).email);
        assertArrayEquals(png, Files.readAllBytes(new File(ads.get(1).bannerPath).toPath()));

        new AdvertisingTask().run();
        assertEquals(2, Advertising.dao.count());
    }
}
