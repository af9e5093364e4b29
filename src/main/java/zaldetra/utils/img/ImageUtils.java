/*
 * Pixel filters for images. Each public method first draws the source into a new ARGB image, so
 * the source itself is not written to. It then edits that copy pixel by pixel, or draws the source
 * rotated. gray and argb are the shared helpers: gray turns a pixel into a 0..255 luma value, and
 * argb packs such a value back into a gray pixel with the original alpha.
 */
package zaldetra.utils.img;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Filtros de imagen usados por PdfImg; todos devuelven una imagen ARGB nueva.
 */
public final class ImageUtils {

	private ImageUtils() {
	}

	/** Luminancia 0..255 de un pixel RGB. */
	static int gray(int rgb) {
		// The weights 299, 587 and 114 add up to 1000, so dividing by 1000 keeps the result in
		// 0..255. White gives 255*1000/1000 = 255, and pure red 0xFF0000 gives 299*255/1000 = 76.
		return (299 * (rgb >> 16 & 0xFF) + 587 * (rgb >> 8 & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
	}

	static int argb(int alpha, int v) {
		// Puts alpha in the top byte and v in red, green and blue. Both must be in 0..255, or
		// their bits spill into the neighbouring channel.
		return alpha << 24 | v << 16 | v << 8 | v;
	}

	public static BufferedImage copy(BufferedImage src) {
		// An ARGB target means the getRGB/setRGB loops of the filters see the same pixel layout
		// whatever type src had, and transparency is kept.
		BufferedImage img = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return img;
	}

	/** Blanco y negro puro (umbral al 50%). */
	public static BufferedImage blackAndWhite(BufferedImage src) {
		BufferedImage img = copy(src);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y);
				// p >>> 24 reads alpha as an unsigned 0..255 value, so it is carried over
				// unchanged. With the 128 threshold, a gray of 127 becomes black and 128 becomes
				// white.
				img.setRGB(x, y, argb(p >>> 24, gray(p) < 128 ? 0 : 255));
			}
		return img;
	}

	public static BufferedImage grayscale(BufferedImage src) {
		BufferedImage img = copy(src);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y);
				img.setRGB(x, y, argb(p >>> 24, gray(p)));
			}
		return img;
	}

	/** Multiplica el canal alfa por opacity (0..1). */
	public static BufferedImage opacity(BufferedImage src, float opacity) {
		BufferedImage img = copy(src);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y);
				// Example: alpha 200 with opacity 0.5 rounds to 100. The low 24 bits keep the
				// original color.
				img.setRGB(x, y, Math.round((p >>> 24) * opacity) << 24 | p & 0xFFFFFF);
			}
		return img;
	}

	/** Gira la imagen; el lienzo toma el tamaño del rectangulo girado. */
	public static BufferedImage rotate(BufferedImage src, int angle) {
		double rad = Math.toRadians(angle);
		double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
		int w = src.getWidth(), h = src.getHeight();
		// The canvas is the bounding box of the rotated rectangle. For 100x50 at 90 degrees, sin
		// is 1 and cos is about 0, so nw = 50 and nh = 100.
		int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(h * cos + w * sin);
		BufferedImage img = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Translating, then rotating about the source centre, puts the source centre at the canvas
		// centre. For 100x50 at 90 degrees the translation is (-25, 25).
		g.translate((nw - w) / 2.0, (nh - h) / 2.0);
		g.rotate(rad, w / 2.0, h / 2.0);
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return img;
	}
}
