/*
 * Models an image placed on a page: its position and size, the encoded image bytes, and settings
 * for opacity, a dither filter, a colour filter, the order of those filters, and rotation.
 * bufferedImage decodes the bytes, or takes a supplied image, applies those settings and caches
 * the result in cacheImg. The setters for bytes, angle, filters, order and opacity clear that
 * cache, so the next call rebuilds it. paintComponent draws the cached image stretched to the
 * scaled box, then a border and, when focused, a tinted overlay.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import zaldetra.components.PDNodeView;
import zaldetra.db.JsonMapper;
import zaldetra.utils.img.DitherFilter;
import zaldetra.utils.img.ImageUtils;

public class PdfImg extends PDNodeView {

  /**
   * Codes stored in filterImg; any other value leaves the image unfiltered.
   */
  public interface FilterImg {

    public static final int NONE = -1;
    public static final int DITHER = 0;

  }

  /**
   * Codes stored in filterColor; any value outside these makes filterColor(img) return the image
   * unchanged.
   */
  public interface FilterColor {

    public static final int NONE = -1;
    public static final int BLACK_AND_WHITE = 0;
    public static final int SCALE_GRAY = 1;

  }

  @JsonProperty("x")
  private int x;

  @JsonProperty("y")
  private int y;

  @JsonProperty("width")
  private int width;

  @JsonProperty("height")
  private int height;

  @JsonProperty("data")
  private byte[] data;

  @JsonProperty("angle")
  private int angle;

  @JsonProperty("filterImg")
  private int filterImg = FilterImg.NONE;

  @JsonProperty("filterColor")
  private int filterColor = FilterColor.NONE;

  /**
   * Any value outside 0 to 1, including the default -1, skips the opacity step when the image is
   * built.
   */
  @JsonProperty("opacity")
  private float opacity = -1;

  @JsonProperty("isReverseOrder")
  private boolean isReverseOrder;

  @JsonProperty("behind")
  public boolean behind = false;

  /**
   * Rendered image built from the fields above; it is not serialized, and it is null whenever it
   * must be rebuilt.
   */
  @JsonIgnore
  private BufferedImage cacheImg;

  public PdfImg(int x, int y, int width, int height, byte[] data, BufferedImage image) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.data = data;
    // The cache is still empty here, so the supplied image is run through the current settings,
    // which are all defaults at this point, and stored as the cache; the bytes are not decoded.
    this.cacheImg = bufferedImage(image);
 }

  public PdfImg(int x, int y, int width, int height, byte[] data) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.data = data;
  }

  public PdfImg(byte[] data) {
    this.data = data;

    // Decodes the bytes only to learn the natural size and fill the cache. If reading fails, or
    // ImageIO returns null for an unknown format and getWidth throws, the size falls back to 200
    // by 200 and the cache stays empty.
    try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
      BufferedImage img = ImageIO.read(is);
      width = img.getWidth();
      height = img.getHeight();
      cacheImg = bufferedImage(img);
    } catch (Exception ex) {
      width = 200;
      height = 200;
    }
  }

  public PdfImg() {
  }

  @Override
  public PdfImg clone() {
    // The byte array is copied, so edits to the clone's data do not touch this one; the cache is
    // not copied, so the clone renders anew on first use.
    byte[] newData = new byte[data.length];

    System.arraycopy(data, 0, newData, 0, data.length);

    PdfImg newImg = new PdfImg(x, y, width, height, newData);

    newImg.angle = angle;
    newImg.filterImg = filterImg;
    newImg.filterColor = filterColor;
    newImg.isReverseOrder = isReverseOrder;
    newImg.opacity = opacity;
    newImg.behind = behind;

    return newImg;
  }

  public byte[] getData() {
    return data;
  }

  // Invalida el cache
  public void setData(byte[] data) {
    this.data = data;
    invalidCache();
  }

  @Override
  public int getX() {
    return x;
  }

  @Override
  public void setX(int x) {
    this.x = x;
  }

  @Override
  public int getY() {
    return y;
  }

  @Override
  public void setY(int y) {
    this.y = y;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public void setHeight(int height) {
    this.height = height;
  }

  public int getAngle() {
    return angle;
  }

  // Invalida el cache
  public void setAngle(int angle) {
    this.angle = angle;
    invalidCache();
  }

  public int getFilterImg() {
    return filterImg;
  }

  public void setFilterImg(int filterImg) {
    this.filterImg = filterImg;
    invalidCache();
  }

  public int getFilterColor() {
    return filterColor;
  }

  public void setFilterColor(int filterColor) {
    this.filterColor = filterColor;
    invalidCache();
  }

  public boolean isIsReverseOrder() {
    return isReverseOrder;
  }

  public void setIsReverseOrder(boolean isReverseOrder) {
    this.isReverseOrder = isReverseOrder;
    invalidCache();
  }

  public float getOpacity() {
    return opacity;
  }

  public void setOpacity(float opacity) {
    this.opacity = opacity;
    invalidCache();
  }

  @Override
  public String toString() {
    return '{' + super.toString()
      + ", angle=" + angle
      + ", filterColor=" + filterColor
      + ", opacity=" + opacity
      + ", filterImg=" + filterImg
      + ", isReverseOrder=" + isReverseOrder + '}';
  }


  /**
   * Each fallback is a transparent ARGB image: 1 by 1 when either dimension is zero, and width by
   * height when there are no bytes, when ImageIO returns null, or when reading throws.
   */
  private BufferedImage createBufferedImage() {
    if (this.width == 0 || this.height == 0) {
      return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }

    if (data == null || data.length == 0) {
      return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    try (ByteArrayInputStream is = new ByteArrayInputStream(data)) {
      BufferedImage image = ImageIO.read(is);

      return image != null ? image : new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
    } catch (Exception ex) {
      return new BufferedImage(
              getWidth(),
              getHeight(),
              BufferedImage.TYPE_INT_ARGB);
    }
  }

  private BufferedImage filterImg(BufferedImage img) {
    switch (filterImg) {
      case FilterImg.NONE:
        return img;
      case FilterImg.DITHER:
        return DitherFilter.apply(img);
    }

    return img;
  }

  private BufferedImage filterColor(BufferedImage img) {
    switch (filterColor) {
      case FilterColor.NONE:
        return img;
      case FilterColor.BLACK_AND_WHITE:
        return ImageUtils.blackAndWhite(img);
      case FilterColor.SCALE_GRAY:
        return ImageUtils.grayscale(img);
    }

    return img;
  }

  /**
   * Returns the cache whenever it is set and ignores the argument in that case. Otherwise it
   * starts from the argument, or from the decoded bytes when the argument is null, then applies
   * opacity, the two filters and finally rotation. With isReverseOrder false, filterColor
   * SCALE_GRAY and filterImg DITHER, the image is grayscaled and then dithered; with it true, the
   * dither runs first. It shares its lock with invalidCache, so a reset cannot interleave with a
   * build.
   */
  public synchronized BufferedImage bufferedImage(final BufferedImage image) {
    if (cacheImg != null) {
      return cacheImg;
    }

    BufferedImage img = image;

    if (image == null) {
      img = createBufferedImage();
    }

    // Opacity
    if (opacity >= 0.0 && opacity <= 1.0) {
      img = ImageUtils.opacity(img, opacity);
    }

    if (isReverseOrder) {
      img = filterColor(filterImg(img));
    }
    else {
      img = filterImg(filterColor(img));
    }

    if (angle != 0) {
      img = ImageUtils.rotate(img, angle);
    }

    cacheImg = img;

    return cacheImg;
  }

  public BufferedImage bufferedImage() {
    return bufferedImage(null);
  }

  public synchronized void invalidCache() {
    cacheImg = null;
  }

  @Override
  public void paintComponent(final Graphics2D g2, int scale, boolean isFocus) {
    // Focused images, images marked behind, and all others each get their own composite for
    // drawing the image.
    g2.setComposite(isFocus ? COMPOSITE_OVER_06 : behind ? COMPOSITE_OVER_03 : COMPOSITE_OVER_09);

    BufferedImage bi = bufferedImage();

    // Model coordinates are multiplied by scale, so x 10 at scale 2 draws at 20; the image is
    // stretched to the scaled box whatever its pixel size.
    g2.drawImage(bi,
            getX() * scale,
            getY() * scale,
            getWidth() * scale,
            getHeight() * scale,
            null);

    g2.setStroke(isFocus ? STROKE_2 : STROKE_1);
    g2.setComposite(isFocus ? COMPOSITE_OVER_06 : behind ? COMPOSITE_OVER_02 : COMPOSITE_OVER_06);
    g2.setPaint(isFocus ? B_COLOR_FOCUS : B_COLOR_1);

    g2.drawRect(getX() * scale,
            getY() * scale,
            getWidth() * scale,
            getHeight() * scale);

    if (isFocus) {
      g2.setComposite(COMPOSITE_OVER_03);
      g2.setPaint(isFocus ? COLOR_FOCUS : COLOR_1);

      g2.fillRect(getX() * scale,
              getY() * scale,
              getWidth() * scale,
              getHeight() * scale);
    }

    super.paintComponent(g2, scale, isFocus);
  }

  @Override
  public void rotate(int angle) {
    // Adds to the stored angle without wrapping, so 270 plus 180 stores 450; setAngle clears the
    // cache so the next paint rotates anew.
    setAngle(this.angle + angle);

    super.rotate(angle);
  }

  /**
   * Passes the parser and the full List<PdfImg> type to JsonMapper; the anonymous TypeReference
   * subclass keeps the generic element type at runtime.
   */
  public static class DeserializerList extends JsonDeserializer<List<PdfImg>> {

    TypeReference<List<PdfImg>> type = new TypeReference<List<PdfImg>>() {
    };

    @Override
    public List<PdfImg> deserialize(JsonParser jp,
            DeserializationContext dc) throws IOException, JacksonException {
      return JsonMapper.getInstance().parse(jp, type);
    }

  }

}
