/*
 * Holds one saved profile: printer and page settings, filters that decide which incoming files it
 * handles, post-processing options, ZPL settings, and the lists of cuts and images, all stored as
 * JSON through the static dao. read and write load and save the whole list at once. At run time it
 * also keeps the PDF that is currently open: leerPdf closes any previous document before loading
 * the new one, and cerrarPdf releases it.
 */
package zaldetra.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import juno.util.Strings;

import org.apache.pdfbox.pdmodel.PDDocument;

import zaldetra.components.PDPanelView;
import zaldetra.config.Conf;
import zaldetra.db.JsonDB;
import zaldetra.db.JsonDao;
import zaldetra.db.JsonModel;
import zaldetra.utils.FileManager;

@JsonTypeName("layouts")
public class PdfTemplate extends JsonModel implements Comparable<PdfTemplate> {

  public static final String FILE_DB = FileManager.path(FileManager.userDataDir, "data", JsonDB.getFileName(PdfTemplate.class));
  public static final JsonDao<PdfTemplate> dao = JsonDB.createDao(PdfTemplate.class, FILE_DB);

  public static final int ORIENTACION_AUTO = 0;
  public static final int ORIENTACION_HORIZONTAL = 1;
  public static final int ORIENTACION_VERTICAL = 2;

  static {
    File dataFile = FileManager.file(FileManager.appDataDir, "data", "layouts.json");
    File userFile = FileManager.file(FileManager.userDataDir, "data", "layouts.json");
    if (dataFile.exists() && !userFile.exists()) {
      FileManager.copy(dataFile, userFile);
    }
  }

  @JsonProperty
  public String nombre;

  @JsonProperty
  public String impresora;

  @JsonProperty
  public int paguinaInicio = 1;

  @JsonProperty
  public int paguinaFin = 0;

  @JsonProperty
  public int copias = 1;

  @JsonProperty
  public boolean noImpBlanco = true;

  @JsonProperty
  public int noImpBlancoRgb = Color.WHITE.getRGB();

  @JsonProperty
  public int noImpBlancoPorc = 90;

  @JsonProperty
  public int orientacion = ORIENTACION_AUTO;

  @JsonProperty
  public boolean isUseCtrlMeasure = true;

  @JsonProperty
  public float imageableX;

  @JsonProperty
  public float imageableY;

  @JsonProperty
  public String path;

  @JsonProperty
  public String lookFileExt = "pdf";

  @JsonProperty
  public boolean isLookFileName;

  @JsonProperty
  public String lookFileName = "";

  @JsonProperty
  public boolean isUnzip = true;

  @JsonProperty
  public String postChangeExt = "dat";

  @JsonProperty
  public int postProccesingFieAction;

  @JsonProperty
  public String rutaArchivo = System.getProperty("user.home");

  @JsonProperty
  public String rutaSalida = Conf.PATH_APP_HOME;

  @JsonProperty
  public boolean abrirAlCerrar = true;

  @JsonProperty
  public boolean eliminaAlSalir = false;

  @JsonProperty
  public ZplText zpl = new ZplText();

  /**
   * Cuts are stored under the JSON key layers; each list is read through its element type's list
   * deserializer.
   */
  @JsonProperty("layers")
  @JsonDeserialize(using = PdfCut.DeserializerList.class)
  public List<PdfCut> cuts = new ArrayList<>();

  @JsonProperty("images")
  @JsonDeserialize(using = PdfImg.DeserializerList.class)
  public List<PdfImg> images = new ArrayList<>();

  /**
   * Runtime state for the open PDF, not saved with the profile.
   */
  @JsonIgnore
  public File pdfFileCache;

  @JsonIgnore
  public PDDocument pdfDocCache;

  @JsonIgnore
  private File pathCache;

  public PdfTemplate() {
  }

  public PdfTemplate(String nombre) {
    this.nombre = nombre;
  }

  /**
   * lookFileExt may hold one extension or a comma-separated list; matching ignores case and
   * surrounding spaces. With lookFileExt "PDF, zip", the argument " ZIP" becomes "zip" and matches
   * the second entry once it is trimmed.
   */
  public boolean validExt(String fileExt) {
    String thisExt = lookFileExt.toLowerCase();

    fileExt = fileExt.trim().toLowerCase();

    if (!thisExt.contains(",") && thisExt.trim().equals(fileExt)) {
      return true;
    }

    String[] exts = thisExt.split(Pattern.quote(","));

    for (String ext : exts) {
      if (ext.trim().equals(fileExt)) {
        return true;
      }
    }

    return false;
  }

  public boolean validExt(File file) {
    return validExt(FileManager.ext(file));
  }

  /**
   * Case-insensitive substring test on the file name; when the filter is off every file passes,
   * and an empty lookFileName matches every name.
   */
  public boolean validLookFileName(File file) {
    if (!isLookFileName) {
      return true;
    }
    
    String fname = file.getName().toLowerCase();
    String floockFileName = lookFileName.toLowerCase();

    return fname.contains(floockFileName);
  }

  public File changeExt(File file) {
    File dest = FileManager.rename(file.getParent(), FileManager.basename(file), postChangeExt);

    // When the rename fails, the original File is returned instead of the destination.
    return file.renameTo(dest) ? dest : file;
  }

  public File path() {
    if (path == null) {
      return null;
    }
    
    // Rebuilds the cached File only when the path string has changed.
    if (pathCache == null || !pathCache.getPath().equals(path)) {
      pathCache = new File(path);
    }
    
    return pathCache;
  }
  
  @Override
  public int compareTo(PdfTemplate other) {
    // Templates with a name filter sort before those without, and among themselves by
    // lookFileName; two templates without a filter compare equal. For A filtering on "b" and B
    // without a filter, A.compareTo(B) is -1.
    if (isLookFileName) {
      if (other.isLookFileName) {
        return lookFileName.compareTo(other.lookFileName);
      }

      return -1;
    }

    return other.isLookFileName ? 1 : 0;
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();

    result.append(nombre);

    if (!Strings.isEmpty(impresora)) {
      result.append(" - ").append(impresora);
    }

    return result.toString();
  }

  /**
   * Failures are printed and turned into an empty list.
   */
  public static List<PdfTemplate> read() {
    try {
      return dao.all();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return new ArrayList<>();
  }

  public static void write(List<PdfTemplate> layouts) throws Exception {
    try {
      dao.writeObjects(layouts);
    } catch (Exception ex) {
      throw ex;
    }
  }

  public void cerrarPdf() {
    FileManager.close(pdfDocCache);

    pdfDocCache = null;
  }

  public void leerPdf(File pdf) throws Exception {
    // Closing first releases any document left from an earlier call; if load throws, pdfFileCache
    // already points at the new file while pdfDocCache stays null.
    cerrarPdf();

    rutaArchivo = pdf.getParent();

    pdfFileCache = pdf;

    pdfDocCache = PDDocument.load(pdf);
  }

  public void crearPaguinas(PDPanelView panelPdf) throws Exception {
    panelPdf.createPages(this);
  }

}
