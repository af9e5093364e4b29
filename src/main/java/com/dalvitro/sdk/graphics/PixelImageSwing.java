/*
 * Implements PixelImage over a Java 2D BufferedImage kept in TYPE_INT_ARGB. Rotating and both
 * resize methods render the image through an AffineTransform into a new ARGB image via draw, wrap
 * it in a new instance and leave this one unchanged. calculateOtsuThreshold picks a gray cut from
 * the image's histogram.
 */
package com.dalvitro.sdk.graphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/* PixelImage SOBRE UN BufferedImage ARGB */
public class PixelImageSwing implements PixelImage
{
	public BufferedImage image;

	public PixelImageSwing(BufferedImage image)
	{
		// An ARGB image is wrapped as is, so later setPixel calls change the caller's
		// BufferedImage. Other types are redrawn into ARGB with the identity transform.
		this.image = image.getType() == BufferedImage.TYPE_INT_ARGB ? image : draw(image, image.getWidth(), image.getHeight(), new AffineTransform(), null);
	}
	public PixelImageSwing(InputStream in) throws IOException
	{
		this(read(in));
	}
	private static BufferedImage read(InputStream in) throws IOException
	{
		BufferedImage image = ImageIO.read(in);
		// ImageIO.read returns null when no registered reader recognises the data.
		if (image == null)
			throw new IOException("unsupported image format");
		return image;
	}
	private static BufferedImage draw(BufferedImage src, int w, int h, AffineTransform at, Object interpolation)
	{
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		if (interpolation != null)
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		g.drawImage(src, at, null);
		g.dispose();
		return dst;
	}
	@Override
	public int getWidth()
	{
		return image.getWidth();
	}
	@Override
	public int getHeight()
	{
		return image.getHeight();
	}
	@Override
	public int getPixel(int x, int y)
	{
		return image.getRGB(x, y);
	}
	@Override
	public void setPixel(int x, int y, int argb)
	{
		image.setRGB(x, y, argb);
	}
	@Override
	public PixelImage rotate(float degrees)
	{
		double r = Math.toRadians(degrees), sin = Math.abs(Math.sin(r)), cos = Math.abs(Math.cos(r));
		int w = getWidth(), h = getHeight();
		// This is the bounding box of the rotated rectangle: 100x50 at 90 degrees gives 50x100,
		// and at 45 degrees about 106x106. Corners outside the source stay transparent, which
		// GrayScale treats as white.
		int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(w * sin + h * cos);
		// The transforms apply to points in reverse order: the old centre moves to the origin, the
		// image rotates, then the centre moves to the middle of the new box.
		AffineTransform at = AffineTransform.getTranslateInstance(nw / 2.0, nh / 2.0);
		at.rotate(r);
		at.translate(-w / 2.0, -h / 2.0);
		return new PixelImageSwing(draw(image, nw, nh, at, null));
	}
	@Override
	public PixelImage createResized(int maxWidth, int maxHeight)
	{
		// The smaller ratio keeps the proportions: 400x200 fitted into 384x1000 gives scale 0.96
		// and 384x192.
		double scale = Math.min((double) maxWidth / getWidth(), (double) maxHeight / getHeight());
		int w = Math.max(1, (int) Math.round(getWidth() * scale)), h = Math.max(1, (int) Math.round(getHeight() * scale));
		return scaled(w, h, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}
	/* VECINO MAS CERCANO: CONSERVA LOS BORDES DE IMAGENES DE 1 BIT */
	@Override
	public PixelImage createScaled(int width, int height)
	{
		return scaled(width, height, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	}
	private PixelImage scaled(int w, int h, Object interpolation)
	{
		AffineTransform at = AffineTransform.getScaleInstance((double) w / getWidth(), (double) h / getHeight());
		return new PixelImageSwing(draw(image, w, h, at, interpolation));
	}
	/* UMBRAL DE OTSU SOBRE EL HISTOGRAMA DE GRISES */
	public static int calculateOtsuThreshold(PixelImageSwing img)
	{
		int[] hist = new int[256];
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				hist[GrayScale.DEFAULT.gray(img.getPixel(x, y))]++;
		long total = (long) img.getWidth() * img.getHeight(), sum = 0, sumB = 0, wB = 0;
		for (int i = 0; i < 256; i++)
			sum += (long) i * hist[i];
		double best = -1;
		int threshold = 0;
		for (int t = 0; t < 256; t++)
		{
			wB += hist[t];
			long wF = total - wB;
			// Splits with an empty class are skipped, so an image with a single gray level returns
			// 0.
			if (wB == 0 || wF == 0)
				continue;
			sumB += (long) t * hist[t];
			double mB = (double) sumB / wB, mF = (double) (sum - sumB) / wF;
			// Between-class variance, up to a constant factor. The chosen t puts gray <= t in the
			// dark class.
			double between = (double) wB * wF * (mB - mF) * (mB - mF);
			if (between > best)
			{
				best = between;
				threshold = t;
			}
		}
		return threshold;
	}
}
