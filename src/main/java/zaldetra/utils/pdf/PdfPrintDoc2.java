/*
 * Cuts pages like PdfDoc, then opens a print dialog preset with the full page range and the
 * template orientation, and prints with the options the user confirms. The document is closed
 * afterwards in every case. getPrefe and guardarPrefe share the orientation codes 0 to 3, so the
 * orientation chosen in the dialog is written back into the template. pageFormat takes the
 * printable area from the dialog's MediaPrintableArea when present, else from the paper's own
 * imageable area.
 */
package zaldetra.utils.pdf;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

import org.apache.pdfbox.printing.PDFPrintable;

import zaldetra.components.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Utils;

public class PdfPrintDoc2 extends PdfDoc {
	public PdfPrintDoc2 (PdfTemplate configurator) throws Exception  {
		super(configurator);
	}

	public PageFormat pageFormat(PrinterJob job, PrintRequestAttributeSet aset) {
		PageFormat pf = job.getPageFormat(aset);
		final Paper p = pf.getPaper();
		int pageOrientation = pf.getOrientation();
		//tamaño de papel
		final double paperWidth = p.getWidth();
		final double paperHeight = p.getHeight();
		PdfUtil.debug("PrintPdfDoc.pageFormat", p);
		Paper paper = new Paper();
		paper.setSize(paperWidth, paperHeight);
		// When the set has no MediaPrintableArea, the paper's imageable area is converted from
		// points to inches (divide by 72), so both paths share one form: 72 pt becomes 1 inch.
		MediaPrintableArea area = (MediaPrintableArea) aset.get(MediaPrintableArea.class);
		if (area == null) {
			area = new MediaPrintableArea((float) p.getImageableX() / 72, (float) p.getImageableY() / 72,
					(float) p.getImageableWidth() / 72, (float) p.getImageableHeight() / 72, MediaPrintableArea.INCH);
		}
		//posiciones de la pagina
		float[] printableArea = area.getPrintableArea(MediaPrintableArea.MM);
		System.out.printf("media:x=%s,y=%s,w=%s,h=%s\n",printableArea[0],printableArea[1],printableArea[2],printableArea[3]);
		// Reread in inches and multiplied by 72 back to points, the unit Paper expects: 0.5 in
		// becomes 36 pt.
		printableArea = area.getPrintableArea(MediaPrintableArea.INCH);
		//pulgadas a puntos
		for (int i = 0; i < printableArea.length; i++) {
			printableArea[i] *= 72;
		}
		paper.setImageableArea(printableArea[0], printableArea[1], printableArea[2], printableArea[3]);
		final PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(pageOrientation);
		return job.validatePage(pageFormat);
	}

	@Override
	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		super.cutPages(pagesView);
		// finally closes the document on print, cancel and error alike, which also deletes the
		// temporary copy; the object cannot be saved after this call.
		try {
			final PrinterJob job = PrinterJob.getPrinterJob();
			System.out.println(job.getClass().getCanonicalName());
			final PrintService printService = Utils.findPrintService(model.impresora);
			// Without a matching service, the job keeps its default printer.
			if (printService != null) {
				job.setPrintService(printService);
			}
			PrintRequestAttributeSet aset = getPrefe(job);
			// The dialog may change aset, and the same set then drives guardarPrefe, pageFormat
			// and print.
			if (job.printDialog(aset)) {
				guardarPrefe(aset);
				final PageFormat pageFormat = pageFormat(job, aset);
				PdfUtil.debug("PrintPdfDoc.doInBackground", pageFormat);
				Book book = new Book();
				book.append(new PDFPrintable(pdfDoc), pageFormat, pdfDoc.getNumberOfPages());
				job.setPageable(book);
				job.print(aset);
			} else {
				return false;
			}
			return true;
		}finally {
			close();
		}
	}

	public void guardarPrefe(PrintRequestAttributeSet aset) {
		Attribute attr = aset.get(OrientationRequested.class);
		if (attr != null) {
			// Identity comparison works because OrientationRequested values are shared constants.
			if (attr == OrientationRequested.PORTRAIT) {
				model.orientacion = 0;
			} else if (attr == OrientationRequested.LANDSCAPE) {
				model.orientacion = 1;
			} else if (attr == OrientationRequested.REVERSE_LANDSCAPE) {
				model.orientacion = 2;
			} else if (attr == OrientationRequested.REVERSE_PORTRAIT) {
				model.orientacion = 3;
			}
		}
	}

	public PrintRequestAttributeSet getPrefe(PrinterJob job) {
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		// The range counts only the cut pages because it is built after super.cutPages; with zero
		// pages, PageRanges rejects the range 1..0.
		aset.add(new PageRanges(1, pdfDoc.getNumberOfPages()));
		// Codes mirror guardarPrefe; any other value falls back to the default page's shape.
		switch (model.orientacion) {
			case 0:
				aset.add(OrientationRequested.PORTRAIT);
				break;
			case 1:
				aset.add(OrientationRequested.LANDSCAPE);
				break;
			case 2:
				aset.add(OrientationRequested.REVERSE_LANDSCAPE);
				break;
			case 3:
				aset.add(OrientationRequested.REVERSE_PORTRAIT);
				break;
			default: {
				PageFormat format = job.defaultPage();
				if (format.getWidth() > format.getHeight()) {
					aset.add(OrientationRequested.LANDSCAPE);
				} else {
					aset.add(OrientationRequested.PORTRAIT);
				}
			}
			break;
		}
		return aset;
	}
}
