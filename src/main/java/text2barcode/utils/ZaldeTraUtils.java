/*
 * Loads PDF cutting templates and applies one to a PDF, writing the result to a new temporary
 * file.
 */
package text2barcode.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zaldetra.components.PDPanelView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.pdf.PdfFileDoc;

import text2barcode.app.template.T2bTemplate;

public class ZaldeTraUtils {

	/**
	 * Failures are logged and an empty list is returned, the same as when there are no templates.
	 */
	public static List<PdfTemplate> getTemplates() {
		try {
			return PdfTemplate.dao.all();
		}catch(Exception e) {
			Log.e(e);
		}
		return new ArrayList<>();
	}
	
	/**
	 * "Label : 1234" gives "1234"; only the last " : " counts, and with no separator or nothing
	 * after it the input is returned unchanged.
	 */
	public static String extractUuid(String fullIdentifier) {
        int separatorIndex = fullIdentifier.lastIndexOf(" : ");
        if (separatorIndex != -1 && separatorIndex + 3 < fullIdentifier.length()) {
            return fullIdentifier.substring(separatorIndex + 3);
        }
        return fullIdentifier; // Devuelve el nombre si no hay separador ni UUID
    }
	
	/**
	 * The lookup key is printerPdf when shouldCropPdf is set and name otherwise; a missing
	 * template throws before any PDF is opened.
	 */
	public static File cutPdf(T2bTemplate t2bTemplate, File pdfFile) throws Exception {
		// -> buscar el corte pdf segun sea el caso.
		String uuid = t2bTemplate.name;
		if(t2bTemplate.shouldCropPdf) {
			uuid = t2bTemplate.printerPdf;
		}
		uuid = extractUuid(uuid);
		
		PdfTemplate pdfTemplate = PdfTemplate.dao.find(uuid);
		if(pdfTemplate == null) {
			throw new Exception("Cutting template not found for this file");
		}
		
		return cutPdf(pdfTemplate, pdfFile);
	}
	
	/**
	 * The template's PDF is closed in finally even on failure; validVersionPrueba is set when
	 * there is neither an active key nor a valid trial. The caller owns the returned temp file.
	 */
	public static File cutPdf(PdfTemplate pdfTemplate, File pdfFile) throws Exception {
		Log.d("ZaldeTra.cutPdf '%s' => '%s'", pdfTemplate.uuid, pdfFile);

		try {
			pdfTemplate.leerPdf(pdfFile);
			PDPanelView pdfPanel = new PDPanelView(pdfTemplate);
			pdfTemplate.crearPaguinas(pdfPanel); //Crear las paguinas en paguinas correspondientes en el panel.

			PdfFileDoc doc = new PdfFileDoc(pdfTemplate);
			doc.validVersionPrueba = !LicenseManager.get().canTry();
			doc.cutPages(pdfPanel.pages());

			File tmp = File.createTempFile("cut", ".pdf");
			doc.save(tmp, false);
			return tmp;
		} finally {
			pdfTemplate.cerrarPdf();
		}

	}
	
}
