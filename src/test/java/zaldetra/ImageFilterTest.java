/*
 * Checks the filters applied to a stamped image: grey scale, opacity and rotation together on a
 * red image, then the black-and-white threshold and dithering on a dark grey.
 */
package zaldetra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import zaldetra.model.PdfImg;

class ImageFilterTest {

    @Test
    void greyOpacityAndAngleApplyToTheStampedImage() throws Exception {
        PdfImg img = new PdfImg(0, 0, 40, 20, TestHome.png(40, 20, Color.RED));
        img.setFilterColor(PdfImg.FilterColor.SCALE_GRAY);
        img.setOpacity(0.5f);
        img.setAngle(90);
        BufferedImage bi = img.bufferedImage();
        // Turning by 90 degrees swaps 40 x 20 into 20 x 40.
        assertEquals(20, bi.getWidth());
        assertEquals(40, bi.getHeight());
        Color c = new Color(bi.getRGB(10, 20), true);
        // Pure red greys to 76, about 0.299 of 255, the usual luminance weight for red. The 0.5
        // opacity gives an alpha near 128.
        assertEquals(76, c.getRed());
        assertEquals(c.getRed(), c.getBlue());
        assertEquals(128, c.getAlpha(), 1);
    }

    @Test
    void blackAndWhiteAndDitherLeaveOnlyBlackOrWhite() throws Exception {
        PdfImg img = new PdfImg(0, 0, 20, 20, TestHome.png(20, 20, new Color(100, 100, 100)));
        img.setFilterColor(PdfImg.FilterColor.BLACK_AND_WHITE);
        assertEquals(Color.BLACK.getRGB(), img.bufferedImage().getRGB(5, 5)); // below the 50% threshold
        img.setFilterColor(PdfImg.FilterColor.NONE);
        img.setFilterImg(PdfImg.FilterImg.DITHER);
        BufferedImage bi = img.bufferedImage();
        int black = 0;
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 20; x++) {
                int rgb = bi.getRGB(x, y);
                assertTrue(rgb == Color.BLACK.getRGB() || rgb == Color.WHITE.getRGB());
                black += rgb == Color.BLACK.getRGB() ? 1 : 0;
            }
        // Grey 100 is 155 short of white, so about 155/255 of the 400 pixels should be black: 400
        // * 155 / 255 = 243, give or take 20.
        assertEquals(400 * 155 / 255, black, 20); // dark grey dithers to about 61% black
    }
}
