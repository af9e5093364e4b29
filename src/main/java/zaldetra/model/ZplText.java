/*
 * ZPL label settings saved inside a template; api copies them into a new ZplViewer that asks for
 * PDF output.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

import zaldetra.utils.ZplViewer;

public class ZplText {

  @JsonProperty
  public int dpmm = 8;

  @JsonProperty
  public float width = 4f;

  @JsonProperty
  public float height = 6f;

  @JsonProperty
  public String prefix = defaultPrefix();

  @JsonProperty
  public String suffix;
  
  @JsonProperty
  @JsonDeserialize(using = ZplReplacement.DeserializerList.class)
  public List<ZplReplacement> replacement_rules = new ArrayList<>();

  public ZplViewer api() {
    ZplViewer api = new ZplViewer();

    api.dpmm = dpmm;
    api.width = width;
    api.height = height;
    api.returnType = "application/pdf";
    api.index = -1;
    api.prefix = prefix;
    api.suffix = suffix;
    // addAll copies the rule references, so the viewer's list can change without affecting this
    // one, though the rule objects themselves are shared.
    api.replacementRules.addAll(replacement_rules);

    return api;
  }

  private static String defaultPrefix() {
    // The default prefix is one complete format between ^XA and ^XZ that sets the label home,
    // barcode defaults and character encoding.
    return "^XA\n"
            + "\n"
            + "^FX Label home\n"
            + "^LH0,0\n"
            + "\n"
            + "^FX Barcode field default\n"
            + "^BY2,3,10\n"
            + "\n"
            + "^FX Encoding UTF-8\n"
            + "^CI28\n"
            + "\n"
            + "^XZ\n";
  }

}
