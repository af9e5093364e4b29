/*
 * Static helpers around Apache PDFBox: point/millimetre conversion, merging and removing pages,
 * stripping catalog entries and security, and stamping a rotated grid of text over a page unless
 * KeyGen allows skipping it. The debug overloads print page geometry in millimetres or dump COS
 * structures as tab-indented text to standard output. Only the Paper, PageFormat, PDRectangle and
 * single-dictionary entry points check Log.isDebug; the int-prefixed COS overloads always print
 * and recurse through debug(int, COSBase), which picks an overload by runtime type.
 */
package zaldetra.utils.pdf;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

import zaldetra.utils.KeyGen;
import zaldetra.utils.Log;

public final class PdfUtil {

	private PdfUtil() {
		super();
	}

	// puntos a mm
	public static final float INCH_DPI = (1F / 72F) * 25.4F;

	public static double pt2mm(double val) {
		return val * INCH_DPI;
	}

	public static float pt2mm(float val) {
		return val * INCH_DPI;
	}

	public static double mm2pt(double val) {
		return val / INCH_DPI;
	}

	public static float mm2pt(float val) {
		return val / INCH_DPI;
	}

	public static float hipotenusa(float cateto1, float cateto2) {
		return (float) Math.sqrt(Math.pow(cateto1, 2) + Math.pow(cateto2, 2));
	}

	public static void merge(PDDocument src, PDDocument dest) throws Exception {
		PDFMergerUtility merger = new PDFMergerUtility();
		// PDFBox appends the second argument onto the first, so the pages of src are added to the
		// end of dest.
		merger.appendDocument(dest, src);
	}

	public static void clearProperties(PDDocument pdf) {
		// Removes these entries from the catalog dictionary, then dumps the remaining catalog when
		// debug logging is on.
		COSDictionary dict = pdf.getDocumentCatalog().getCOSObject();
		dict.removeItem(COSName.PAGE_MODE);
		dict.removeItem(COSName.PAGE_LAYOUT);
		dict.removeItem(COSName.NAMES);
		dict.removeItem(COSName.JAVA_SCRIPT);
		dict.removeItem(COSName.VIEWER_PREFERENCES);
		debug(dict);
	}

	public static void clearPages(PDDocument doc) {
		while (doc.getNumberOfPages() > 0) {
			// Always removes index 0 because each removal shifts the remaining pages down, until
			// the count reaches zero.
			doc.removePage(0);
		}
	}

	public static void removePages(PDDocument doc, int startIdx, int endIdx) {
		// Clamps endIdx to the last page and removes startIdx repeatedly since later pages shift
		// down; with 5 pages, startIdx 1 and endIdx 10, end is 4 and four removals take pages 1 to
		// 4. If startIdx exceeds end, nothing is removed.
		int end = Math.min(endIdx, doc.getNumberOfPages() - 1);
		for (int idx = startIdx; idx <= end; idx++) {
			doc.removePage(startIdx);
		}
	}

	public static void desencriptar(PDDocument pdf) throws Exception {
		if (pdf.isEncrypted()) {
			try {
				// Only reached for encrypted documents; any failure is rethrown with the original
				// exception as cause.
				pdf.setAllSecurityToBeRemoved(true);
			}
			catch (Exception e) {
				throw new Exception("The document is encrypted, and we can't decrypt it.", e);
			}
		}
	}

	public static PDExtendedGraphicsState marcaAgua() {
		// Definimos unas caracteristicas de la marca de agua
		PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
		// Fill and stroke at 20% opacity with multiply blending; the caller applies the returned
		// state to a content stream.
		gs.setNonStrokingAlphaConstant(0.2f);
		gs.setStrokingAlphaConstant(0.2f);
		gs.setBlendMode(BlendMode.MULTIPLY);
		gs.setLineWidth(3f);
		return gs;
	}

	public static void unirTodoEn(List<byte[]> pdfs, File destino) throws Exception {
		PDFMergerUtility ut = new PDFMergerUtility();

		for (byte[] data : pdfs) {
			// Sources are merged in list order into the file at destino.
			ut.addSource(new ByteArrayInputStream(data));
		}

		ut.setDestinationFileName(destino.toString());
		ut.mergeDocuments();
	}

	public static final double d45_GRADOS = Math.toRadians(45d);

	public static void versionPrueba(PDDocument pdf, PDPage page) throws Exception {

		if (KeyGen.get().puedeProbar()) {
			// Nothing is drawn when puedeProbar returns true.
			return;
		}

		PDRectangle m = page.getMediaBox();

		float hipotenusa = hipotenusa(m.getWidth(), m.getHeight());
		// Half the page diagonal bounds the text grid, so after rotating about the centre the grid
		// still reaches every corner; for A4 (595 x 842 pt) the diagonal is about 1031 and mitad
		// about 515.5.
		final float mitad = (hipotenusa / 2);

		PdfUtil.debug("PdfDoc", m, 1);

		// Appends uncompressed content over the existing page and resets the graphics state, so
		// earlier transforms do not shift the rotation.
		try (
			PDPageContentStream edit = new PDPageContentStream(pdf, page,
				PDPageContentStream.AppendMode.APPEND, false, true);
		) {
			edit.setFont(PDType1Font.HELVETICA_BOLD, 14);
			edit.setNonStrokingColor(Color.BLACK);

			// Creamos una transformacion a 45 grados de la hoja central.

			float tx = (m.getLowerLeftX() + m.getUpperRightX()) / 2;
			float ty = (m.getLowerLeftY() + m.getUpperRightY()) / 2;
			// Rotating about the page centre makes the grid offsets below relative to that centre.
			edit.transform(Matrix.getRotateInstance(d45_GRADOS, tx, ty));

			String text = "PDF Label CUT Demo";

			// Steps of 175 pt across and 50 pt up; for A4 this gives 6 columns from -515.5 and 21
			// rows, 126 labels.
			float stepX = 20 * 8.75f;
			float stepY = 20 * 2.50f;

			for (float x = -mitad; x < mitad; x += stepX) {
				for (float y = -mitad; y < mitad; y += stepY) {
					// Each text object starts a fresh text matrix, so newLineAtOffset places the
					// label at absolute (x, y) in the rotated space.
					edit.beginText();
					edit.newLineAtOffset(x, y);
					edit.showText(text);
					edit.endText();
				}
			}
		}
	}

	// ------------------------------------------------------------------------

	public static void debug(String tag, Paper p) {

		if (Log.isDebug()) {
			System.out.printf("%s: (w=%smm, h=%smm) (imgW=%smm, imgH=%smm) (imgX=%smm, imgY=%smm) \n"
				, tag
				, pt2mm(p.getWidth())
				, pt2mm(p.getHeight())
				, pt2mm(p.getImageableWidth())
				, pt2mm(p.getImageableHeight())
				, pt2mm(p.getImageableX())
				, pt2mm(p.getImageableY())
			);
		}
	}

	public static void debug(String tag, PageFormat p) {

		if (Log.isDebug()) {
			System.out.printf("%s: (w=%smm, h=%smm) (imgW=%smm, imgH=%smm) (imgX=%smm, imgY=%smm) orientation=%s \n"
				, tag
				, pt2mm(p.getWidth())
				, pt2mm(p.getHeight())
				, pt2mm(p.getImageableWidth())
				, pt2mm(p.getImageableHeight())
				, pt2mm(p.getImageableX())
				, pt2mm(p.getImageableY())
				, p.getOrientation()
			);
		}
	}

	public static void debug(String tag, PDRectangle rect, float scale) {

		if (Log.isDebug()) {
			// scale is applied to each point value before conversion to millimetres.
			System.out.printf("%s: lowerLeftX=%smm, lowerLeftY=%smm, upperRightX=%smm, upperRightY=%smm, width=%smm, height=%smm \n"
				, tag
				, pt2mm(rect.getLowerLeftX() * scale)
				, pt2mm(rect.getLowerLeftY() * scale)
				, pt2mm(rect.getUpperRightX() * scale)
				, pt2mm(rect.getUpperRightY() * scale)
				, pt2mm(rect.getWidth() * scale)
				, pt2mm(rect.getHeight() * scale)
			);
		}
	}

	// ------------------------------------------------------------------------

	private static void print(int len, Object val) {
		// Writes len + 1 tabs, so a prefix of -1 gives no indentation.
		for (int i = 0; i <= len; i++) {
			System.out.print("\t");
		}
		System.out.print(val);
	}

	public static void debug(int prefix, COSBase cBase) {

		if (cBase instanceof COSArray) {
			debug(prefix, (COSArray) cBase);
		}
		else if (cBase instanceof COSDictionary) {
			debug(prefix, (COSDictionary) cBase);
		}
		else if (cBase instanceof COSObject) {
			debug(prefix, (COSObject) cBase);
		}
		else {
			print(prefix, cBase);
		}
	}

	public static void debug(int prefix, COSObject cObj) {
		print(prefix, "(\n");
		// Resolves the indirect object; dictionary values here go through print, so they appear
		// via toString rather than being recursed into.
		COSBase cBase = cObj.getObject();

		if (cBase instanceof COSDictionary) {
			COSDictionary cDict = (COSDictionary) cBase;

			int i = 0;
			for (COSName cKey : cDict.keySet()) {
				if (i > 0) {
					System.out.print(",\n");
				}
				print(prefix + 1, cKey.getName() + ":");
				print(prefix + 1, cDict.getItem(cKey));
				i++;
			}
		}
		else if (cBase instanceof COSArray) {
			COSArray cArray = (COSArray) cBase;
			for (int i = 0; i < cArray.size(); i++) {
				if (i > 0) {
					System.out.print(",\n");
				}
				PdfUtil.debug(prefix + 1, cArray.get(i));
			}
		}
		System.out.println();
		print(prefix, ")");
	}

	public static void debug(int prefix, COSArray cArray) {
		print(prefix, "[\n");
		for (int i = 0; i < cArray.size(); i++) {
			if (i > 0) {
				System.out.print(",\n");
			}
			PdfUtil.debug(prefix + 1, cArray.get(i));
		}
		System.out.println();
		print(prefix, "]");
	}

	public static void debug(int prefix, COSDictionary cDict) {
		print(prefix, "{\n");
		int i = 0;
		for (COSName cKey : cDict.keySet()) {
			if (i > 0) {
				System.out.print(",\n");
			}
			print(prefix + 1, cKey.getName() + ":");
			PdfUtil.debug(prefix + 1, cDict.getItem(cKey));
			i++;
		}
		System.out.println();
		print(prefix, "}");
	}

	public static void debug(COSDictionary cDict) {

		if (Log.isDebug() == false) {
			return;
		}

		// Starting at -1 makes the top-level braces unindented and their entries one tab deep.
		debug(-1, cDict);
		System.out.println("\n");
	}
}
