/*
 * Loads, converts, resizes and filters images for the application. Images come from the classpath,
 * a stream or a URL; the loaders return null for a missing source and print read errors instead of
 * throwing. toBufferedImage turns any AWT image into a drawable ARGB buffer, and the three filters
 * wrap a buffer in the graphics SDK's pixel image and apply grayscale, dithering or a threshold.
 * The two static icons are loaded when the class loads, from a macOS-specific folder on that
 * system.
 */
package text2barcode.utils;

import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImageSwing;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.SystemUtils;

public class ImageUtils {

    /**
     * Null when the resource is absent from the classpath.
     */
    public static Image iconImage64;
    public static Image iconImage192;

    static {
        if (SystemUtils.IS_OS_MAC) {
            iconImage64 = getImageFromSystemResource("text2barcode/img/mac/icon_64.png");
            iconImage192 = getImageFromSystemResource("text2barcode/img/mac/logo_192.png");
        } else {
            iconImage64 = getImageFromSystemResource("text2barcode/img/icon_64.png");
            iconImage192 = getImageFromSystemResource("text2barcode/img/logo_192.png");
        }
    }

    public static Image getImageFromSystemResource(String resource) {
        URL url = ClassLoader.getSystemResource(resource);
        if (url == null) {
            return null;
        } else {
            // The Toolkit image may still be loading when returned; toBufferedImage waits for it
            // before reading its size.
            return Toolkit.getDefaultToolkit().getImage(url);
        }
    }

    public static BufferedImage getBufferImageFromSystemResource(String resource) {
        URL url = ClassLoader.getSystemResource(resource);
        // A missing resource gives a null URL, which the next method turns into null.
        return getBufferImageFromUrl(url);
    }

    public static BufferedImage getBufferImageFromInputStream(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            // ImageIO gives null when no installed reader understands the format.
            return ImageIO.read(input);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public static BufferedImage getBufferImageFromUrl(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    public static BufferedImage toBufferedImage(Image img) {
        // Load image
        ImageIcon icon = new ImageIcon(img);
        // Passing through ImageIcon waits until the image has loaded, so the width and height
        // below are real rather than -1 for an image still in progress.
        Image image = icon.getImage();

        // Get image width and height
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // Check if the image is valid
        if (width > 0 && height > 0) {
            // Create a buffered image
            BufferedImage bimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bGr = bimage.createGraphics();
            bGr.drawImage(image, 0, 0, null);
            bGr.dispose();
            return bimage;
        } else {
            throw new IllegalArgumentException("Invalid width or height of image");
        }
    }

    public static BufferedImage getBufferedImage(Icon icon) {

        if (icon instanceof ImageIcon) {
            ImageIcon imageIcon = (ImageIcon) icon;
            Image image = imageIcon.getImage();
            return ImageUtils.toBufferedImage(image);
        } else {
            throw new IllegalArgumentException("El icono proporcionado no es un ImageIcon.");
        }
    }

    public static BufferedImage resizeImage(BufferedImage original, int newWidth, int newHeight) {
        // Stretches to exactly the given size without keeping the aspect ratio, then draws onto an
        // ARGB canvas so callers get a BufferedImage.
        Image tmp = original.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        BufferedImage resized = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = resized.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();
        return resized;
    }

    public static BufferedImage applyFilterDithering(BufferedImage bufferedImage) {
        PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);
        // Error-diffusion dithering using the default grayscale conversion.
        imageSwing.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        return imageSwing.image;
    }

    public static BufferedImage applyFilterBlackAndWhite(BufferedImage bufferedImage) {
        PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);
        // Only the grayscale conversion, with no threshold or dithering.
        imageSwing.apply(GrayScale.DEFAULT);
        return imageSwing.image;
    }

    public static BufferedImage applyFilterMonochrome(BufferedImage bufferedImage) {
        PixelImageSwing imageSwing = new PixelImageSwing(bufferedImage);

        // Calculate optimal threshold using Otsu's method
        int threshold = PixelImageSwing.calculateOtsuThreshold(imageSwing);

        // The threshold is computed from this image itself, so the black and white split follows
        // its own brightness.
        imageSwing.apply(new MonochromeFilter(threshold));
        return imageSwing.image;
    }
}
