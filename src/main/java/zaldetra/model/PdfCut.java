/*
 * Rectangular cut stored as four int fields that Jackson serializes as x, y, width and height. The
 * view base class reads and changes it through the overridden getters and setters.
 * `paintComponent` draws it at an integer scale and then defers to the base class, and
 * `DeserializerList` reads a JSON array of cuts through the shared mapper.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.awt.Graphics2D;
import java.io.IOException;
import java.util.List;

import zaldetra.components.PDNodeView;
import zaldetra.db.JsonMapper;

/** Area de corte en puntos PDF (origen arriba a la izquierda); cada corte es una pagina de salida. */
public class PdfCut extends PDNodeView {

  @JsonProperty("x")
  private int x;

  @JsonProperty("y")
  private int y;

  @JsonProperty("width")
  private int width;

  @JsonProperty("height")
  private int height;

  public PdfCut(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * No-argument constructor for Jackson; all fields start at 0.
   */
  public PdfCut() {
  }

  @Override
  public PdfCut clone() {
    // Builds a new cut from the four fields only, so base-class state starts fresh.
    return new PdfCut(x, y, width, height);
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

  @Override
  public void paintComponent(Graphics2D g2, int scale, boolean isFocus) {
    // Fills first, with a composite and color chosen by focus, then draws a dashed outline on top,
    // both in scaled coordinates; e.g. x = 10, width = 50 at scale 2 spans pixels 20 to 120.
    g2.setComposite(isFocus ? COMPOSITE_OVER_03 : COMPOSITE_OVER_06);
    g2.setPaint(isFocus ? COLOR_FOCUS : COLOR_2);
    g2.fillRect(x * scale, y * scale, width * scale, height * scale);

    g2.setComposite(COMPOSITE_OVER_09);
    g2.setStroke(isFocus ? STROKE_DASHED_2 : STROKE_DASHED_1);
    g2.setPaint(isFocus ? B_COLOR_FOCUS : B_COLOR_2);
    g2.drawRect(x * scale, y * scale, width * scale, height * scale);

    // Base painting runs last, over the fill and outline.
    super.paintComponent(g2, scale, isFocus);
  }

  public static class DeserializerList extends JsonDeserializer<List<PdfCut>> {

    /**
     * The anonymous `TypeReference` keeps the generic `List<PdfCut>` type available to Jackson at
     * runtime.
     */
    TypeReference<List<PdfCut>> type = new TypeReference<List<PdfCut>>() {
    };

    @Override
    public List<PdfCut> deserialize(JsonParser jp, DeserializationContext dc) throws IOException {
      return JsonMapper.getInstance().parse(jp, type);
    }

  }

}
