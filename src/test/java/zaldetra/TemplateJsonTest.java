package zaldetra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.model.PdfCut;
import zaldetra.model.PdfImg;
import zaldetra.model.PdfTemplate;

class TemplateJsonTest {

    static final File HOME = TestHome.DIR;

    @TempDir
    File tmp;

    @Test
    void templatesWithCutsAndImagesRoundTrip() throws Exception {
        assertEquals("layouts.json", JsonDB.getFileName(PdfTemplate.class));
        File file = new File(tmp, "layouts.json");
        PdfTemplate a = new PdfTemplate("a"), b = new PdfTemplate("b");
        a.cuts.add(new PdfCut(1, 2, 30, 40));
        a.cuts.add(new PdfCut(5, 6, 70, 80));
        PdfImg img = new PdfImg(3, 4, 20, 10, TestHome.png(2, 2, Color.BLUE));
        img.setAngle(90);
        img.setFilterColor(PdfImg.FilterColor.SCALE_GRAY);
        img.behind = true;
        a.images.add(img);
        JsonDao<PdfTemplate> dao = JsonDB.createDao(PdfTemplate.class, file.getPath());
        dao.save(a);
        dao.save(b); // a new model has its own uuid: both are kept
        assertTrue(Files.readString(file.toPath()).contains("\"layers\""));

        PdfTemplate r = JsonDB.createDao(PdfTemplate.class, file.getPath()).find(a.uuid);
        assertEquals(2, JsonDB.createDao(PdfTemplate.class, file.getPath()).count());
        assertEquals("a", r.nombre);
        assertEquals(a.cuts.toString(), r.cuts.toString());
        PdfImg ri = r.images.get(0);
        assertEquals(img.toString(), ri.toString());
        assertTrue(ri.behind);
        assertArrayEquals(img.getData(), ri.getData());
    }
}
