/*
 * Works on a temporary copy of a template's cached PDF. The constructor copies and loads it,
 * cutPages appends the cut pieces of the selected page views and then removes the source pages,
 * and save writes the result. Every new page goes through addPage, which applies the copy count,
 * the blank-page filter and PdfUtil.versionPrueba to each copy. mporc holds the blank threshold
 * used by isEmptyPage(int), and cutPages resets it from the template before appending anything.
 */
package zaldetra.utils.pdf;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

import juno.util.Dates;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import zaldetra.components.PDPageView;
import zaldetra.config.Conf;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

public class PdfDoc  implements Closeable {
	final public PDDocument pdfDoc;
	public final PDFRenderer render;
	private final File tmp;
	/**
	 * Blank-page fraction used by isEmptyPage(int); it stays 0.9 until cutPages replaces it with
	 * the template percentage.
	 */
	private float mporc = 0.9f;
	final public PdfTemplate model;
	public boolean validVersionPrueba = true;

	public PdfDoc (final PdfTemplate model) throws Exception {
		Log.d ("PdfDoc.init(%s)",model.pdfFileCache);
		// The document is loaded from this timestamped copy, not from model.pdfFileCache; close
		// deletes it, and deleteOnExit covers a run where close is never reached.
		this.tmp = FileManager.file(Conf.PATH_CACHE, System.currentTimeMillis() + ".pdf");
		this.tmp.deleteOnExit();
		FileManager.copy(model.pdfFileCache, this.tmp);
		this.pdfDoc = PDDocument.load(this.tmp);
		// The constructor rethrows here, so no object is returned and nobody else could close the
		// loaded document; it is closed before rethrowing.
		try {
			PdfUtil.desencriptar(this.pdfDoc);
			PdfUtil.clearProperties(this.pdfDoc);
		} catch (Exception e) {
			this.pdfDoc.close();
			throw e;
		}
		this.render = new PDFRenderer(this.pdfDoc);
		this.model = model;
	}

	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		// The template value is a percentage: 90 becomes 0.9.
		mporc = (float) (model.noImpBlancoPorc * 0.01);
		Log.d ("PdfDoc.cutPages() mporc=%s",mporc);
		// paguinaInicio is 1-based, and paguinaFin doubles as the exclusive 0-based end; a value
		// below 1 means through the last view, and the end is capped at the view count.
		final int inicio = model.paguinaInicio - 1;
		int fin = model.paguinaFin;
        if (fin < 1){
			fin = pagesView.size();
        }
		// Counted before appending: addPage always appends at the end, so indexes 0..pages-1 still
		// address the source pages when they are removed below.
		final int pages = pdfDoc.getNumberOfPages();
		fin = Math.min(fin, pagesView.size());
		for (int i = inicio; i < fin; i++) {
			final PDPageView pageView = pagesView.get(i);
			final PDPage page = this.pdfDoc.getPage(pageView.index);
			pageView.paintPage(pdfDoc, page);
			addPages(pageView.cutPages(page, this.model.cuts));
		}
		PdfUtil.removePages(this.pdfDoc, 0, pages - 1);
		return true;
	}

	private boolean isEmptyPage(int page, float porcentaje) throws Exception {
		// The scale factor doubles as the blank fraction, so 0.9 renders at 90% size and then
		// needs 90% of those pixels to match.
		final BufferedImage bufferedImage = render.renderImage(page, porcentaje, ImageType.RGB);//solo la fracción de la página
		final int h = bufferedImage.getHeight();
		final int w = bufferedImage.getWidth();
		// Example: a 100x200 rendering at 0.9 needs 18000 of its 20000 pixels to match.
		final double areaPorcentaje = h * w * porcentaje;//area en fracción
		final int viewRGB = model.noImpBlancoRgb;
		long areaBlanco = 0;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				final int pixel = bufferedImage.getRGB(i, j);
				// For an RGB image getRGB returns ARGB with alpha 0xFF, so noImpBlancoRgb must
				// carry those alpha bits; the match is exact, with no tolerance.
				if (pixel == viewRGB) {
					areaBlanco++;
				}
			}
		}
		return areaBlanco >= areaPorcentaje;
	}

	public boolean isEmptyPage(int page) throws Exception {
		return isEmptyPage(page, mporc);
	}

	public boolean removePageIsEmpty(int page) throws Exception {
		boolean delete = isEmptyPage(page);
		if (delete) {
			pdfDoc.removePage(page);
		}
		return delete;
	}

	public void addPage(PDPage page) {
		// Each copy appends the same PDPage, and indexPage is where it lands; copias of zero or
		// less adds nothing. A failed blank check is logged and the copy kept, while a failed
		// versionPrueba removes that copy.
		for (int i = 1; i <= model.copias; i++) {
			int indexPage = pdfDoc.getNumberOfPages();
			pdfDoc.addPage(page);
			if (model.noImpBlanco) {
				try {
					if (removePageIsEmpty(indexPage)) {
						continue;
					}
				} catch (Exception e) {
					Log.e(e);
				}
			}
			try {
				if (validVersionPrueba) {
					PdfUtil.versionPrueba(pdfDoc, page);
				}
			} catch (Exception e) {
				pdfDoc.removePage(indexPage);
				Log.e(e);
			}
		}
	}

	public void addPages(PDPage[] pages) {
		for (PDPage p:pages) {
			addPage(p);
		}
	}

	public void addPages(Iterable<PDPage> pages) {
		for (PDPage p:pages) {
			addPage(p);
		}
	}

	public int getNumberOfPages (){
		return pdfDoc.getNumberOfPages();
	}

	public void save(File file, boolean abrirAlCerrar) throws IOException {
		Log.d ("PdfDoc.save(file=%s, abrirAlCerrar=%s)",file,abrirAlCerrar);
		pdfDoc.save(file);
		if (abrirAlCerrar) {
			Desktop.getDesktop().open(file);
		}
	}

	public void save(File file) throws IOException {
		save(file, this.model.abrirAlCerrar);
	}

	public void save(boolean abrirAlCerrar) throws IOException {
		save(newFile(), abrirAlCerrar);
	}

	public void save() throws IOException {
		save(newFile());
	}

	private File newFile() {
		// Output goes to rutaSalida/cuts/<year_month>; a clash gets _1, _2 and so on, so with
		// stamp.pdf and stamp_1.pdf taken it returns stamp_2.pdf.
		final File dir = FileManager.dir(model.rutaSalida, "cuts", Dates.format("yyyy_MM"));
		final String name = Dates.format("yyyy_MM_dd_HHmmss");
		File file = FileManager.file(dir, name + ".pdf");
		for (int i = 1; file.exists(); i++) {
			file = FileManager.file(dir, name + "_" + i + ".pdf");
		}
		if (model.eliminaAlSalir) {
			file.deleteOnExit();
		}
		return file;
	}

	@Override
	public void close () {
		Log.d("zaldetra.lib.pdf.PdfDoc.close()");
		// Errors are printed, not thrown; if closing fails, the temporary file is left to
		// deleteOnExit.
		try {
			pdfDoc.close ();
			tmp.delete ();
		} catch (Exception ex){
			ex.printStackTrace ();
		}
	}
}
