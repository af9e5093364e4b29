/*
 * Cuts pages like PdfDoc, then prints them on the print service named in the template, failing
 * when no such service is found. pageFormat builds on the attribute-aware format, pageFormat2 on
 * the default page with millimetre margins, and pageFormatDriver on the default page with no
 * margins. With isUseCtrlMeasure a print dialog runs first, and the job is rebuilt with
 * PDFPrintable and the driver format; otherwise MPDFPrintable with pageFormat2 prints with no
 * dialog. The getOrient overloads turn the template orientation into PageFormat or print-attribute
 * constants.
 */
package zaldetra.utils.pdf;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;

import org.apache.pdfbox.printing.PDFPrintable;

import zaldetra.components.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;
import zaldetra.utils.Utils;

public class PdfPrintDoc extends PdfDoc {


	public PdfPrintDoc (PdfTemplate configurator) throws Exception{
		super(configurator);
	}


	public PageFormat pageFormat (PrinterJob job, PrintRequestAttributeSet aset) {
		PageFormat pf = job.getPageFormat(aset);
		PdfUtil.debug("PrintPdfDoc.pageFormat", pf);
		final Paper p = pf.getPaper();
		int pageOrientation = pf.getOrientation();
		final double paperWidth = p.getWidth();
		final double paperHeight = p.getHeight();
		// Margins are used as given, with no millimetre conversion, and taken off both sides:
		// 612-pt paper with X=36 leaves 540 pt of imageable width.
		float imageableX = model.imageableX;
		float imageableY = model.imageableY;
		final Paper paper = new Paper();
		paper.setSize(paperWidth, paperHeight);
		paper.setImageableArea(
				imageableX,
				imageableY,
				p.getWidth() - imageableX * 2,
				p.getHeight() - imageableY * 2);
		final PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		pageFormat.setOrientation(pageOrientation);
		return job.validatePage(pageFormat);
	}

	public PageFormat pageFormat2 (PrinterJob job, PrintRequestAttributeSet aset) {
		PageFormat pf = job.defaultPage();
		final Paper p = pf.getPaper();
		final double w = p.getWidth();
		final double h = p.getHeight();
		// With isUseCtrlMeasure the margins are zero and the full sheet is imageable; otherwise
		// imageableX/Y pass through PdfUtil.mm2pt and are mirrored on both sides.
		final float imgblX = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableX);
		final float imgblY = model.isUseCtrlMeasure ? 0 : PdfUtil.mm2pt(model.imageableY);
		final Paper paper = new Paper();
		paper.setSize(w, h);
		paper.setImageableArea(imgblX, imgblY, w - imgblX * 2, h - imgblY * 2);
		pf.setPaper(paper);
		// When the template does not force an orientation, it comes from the new paper's width and
		// height.
		pf.setOrientation(getOrient(paper));
		PdfUtil.debug("PrintPdfDoc.pageFormat2", pf);
		return pf;
	}
	public PageFormat pageFormatDriver(PrinterJob job){
		PageFormat pf = job.defaultPage();
		PdfUtil.debug("PrintPdfDoc.pageFormatDriver", pf);
		final Paper p = pf.getPaper();
		final double w = p.getWidth();
		final double h = p.getHeight();
		// Fixed zero margins; the orientation stays whatever the default page has.
		final float imgblX = 0f;
		final float imgblY = 0f;
		final Paper paper = new Paper();
		paper.setSize(w, h);
		paper.setImageableArea(imgblX, imgblY, w - imgblX * 2, h - imgblY * 2);
		pf.setPaper(paper);
		PdfUtil.debug("PrintPdfDoc.pageFormatDriver return", pf);
		return pf;
	}

	@Override
	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		super.cutPages(pagesView);
		if (Log.isDebug()) {
			Log.d("PrintPdfDoc.cutPages()");
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		PrintService printService =  Utils.findPrintService(model.impresora);
		if (printService == null){
			throw new Exception("no printer has been configured");
		}
		job.setPrintService(printService);
		PrintRequestAttributeSet aset = getPrefe(job);
		// Format and book are built before any dialog, so the path without a dialog can print them
		// directly.
		PageFormat pageFormat = pageFormat2(job, aset);
		Book book = new Book();
		book.append(new MPDFPrintable(pdfDoc), pageFormat, pdfDoc.getNumberOfPages());
		job.setPageable(book);
		if (model.isUseCtrlMeasure) {
			if (!job.printDialog()) {
				// Cancelling returns false after the pages were already cut, so cutPagesAndSave
				// saves nothing.
				return false;
			}
			// The book is replaced so the printable is PDFPrintable and the format is
			// pageFormatDriver, taken from the job after the dialog.
			book = new Book();
			book.append(new PDFPrintable(pdfDoc), pageFormatDriver(job), pdfDoc.getNumberOfPages());
			job.setPageable(book);
		}
		Log.d("PrintPdfDoc.job.print(" + (printService.getName()) + ")");
		job.print();
		return true;
	}

	public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
		if (!cutPages(pagesView)){
			return false;
		}
		save();
		return true;
	}

	public PrintRequestAttributeSet getPrefe(PrinterJob job) {
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(getOrient(job));
		return  aset;
	}

	public int getOrient(Paper p) {
		switch (model.orientacion) {
			case PdfTemplate.ORIENTACION_HORIZONTAL:
				return PageFormat.LANDSCAPE;
			case PdfTemplate.ORIENTACION_VERTICAL:
				return PageFormat.PORTRAIT;
			default: {
				// Square paper counts as portrait because the test is strictly greater.
				if (p.getWidth() > p.getHeight()){
					return PageFormat.LANDSCAPE;
				} else{
					return PageFormat.PORTRAIT;
				}
			}
		}
	}

	public OrientationRequested getOrient(PrinterJob job) {
		switch (model.orientacion) {
			case PdfTemplate.ORIENTACION_HORIZONTAL:
				return OrientationRequested.LANDSCAPE;
			case PdfTemplate.ORIENTACION_VERTICAL:
				return OrientationRequested.PORTRAIT;
			default: {
				// PageFormat width and height follow the default page's orientation.
				PageFormat format = job.defaultPage();
				if (format.getWidth() > format.getHeight()){
					return OrientationRequested.LANDSCAPE;
				} else{
					return OrientationRequested.PORTRAIT;
				}
			}
		}
	}


}
