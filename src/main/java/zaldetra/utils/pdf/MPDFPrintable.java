/*
 * Adapts a PDFBox document to java.awt.print by delegating each print call to a PDFPrintable that
 * is configured once in the constructor.
 */
package zaldetra.utils.pdf;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * Imprime cada pagina a tamaño real desde el origen del area imprimible (sin centrar).
 */
public class MPDFPrintable implements Printable {

	private final PDFPrintable printable;

	public MPDFPrintable(PDDocument document) {
		// ACTUAL_SIZE prints without fitting the page to the paper. The two false flags drop the
		// page border and the centering, and a dpi of 0 keeps pages as vector drawing instead of
		// rasterizing them.
		printable = new PDFPrintable(document, Scaling.ACTUAL_SIZE, false, 0, false);
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		return printable.print(graphics, pageFormat, pageIndex);
	}
}
