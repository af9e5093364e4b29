/*
 * Works on a copy of the source. It fills a float luminance buffer, then scans rows top to bottom
 * and left to right, thresholding each value at 128 and pushing the error onto neighbours not yet
 * visited.
 */
package zaldetra.utils.img;

import java.awt.image.BufferedImage;

/**
 * Tramado Floyd-Steinberg a blanco y negro (conserva el canal alfa).
 */
public final class DitherFilter {

	private DitherFilter() {
	}

	public static BufferedImage apply(BufferedImage src) {
		BufferedImage img = ImageUtils.copy(src);
		int w = img.getWidth(), h = img.getHeight();
		float[] lum = new float[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				lum[y * w + x] = ImageUtils.gray(img.getRGB(x, y));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				// Example: 140 becomes 255 with err = -115, so the right neighbour loses 115 * 7 /
				// 16 ≈ 50.3.
				int v = lum[i] < 128 ? 0 : 255;
				float err = lum[i] - v;
				// Weights are 7, 3, 5 and 1 sixteenths. At the image edges a missing neighbour's
				// share is dropped.
				if (x + 1 < w) lum[i + 1] += err * 7 / 16;
				if (y + 1 < h) {
					if (x > 0) lum[i + w - 1] += err * 3 / 16;
					lum[i + w] += err * 5 / 16;
					if (x + 1 < w) lum[i + w + 1] += err * 1 / 16;
				}
				// Keeps the original top 8 bits (alpha) and writes `v` as the gray level.
				img.setRGB(x, y, ImageUtils.argb(img.getRGB(x, y) >>> 24, v));
			}
		return img;
	}
}
