/*
 * Cuts pages like PdfDoc, then sets as the document's open action a JavaScript built from the
 * bundled adobe.js resource, with $printerName replaced by the template's printer; cutPagesAndSave
 * then saves to a generated file.
 */
package zaldetra.utils.pdf;

import java.io.InputStream;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Convert;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

import zaldetra.components.PDPageView;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.Log;

public class PdfFileDoc extends PdfDoc {

	public PdfFileDoc (PdfTemplate configurator) throws Exception  {
		super(configurator);
	}

	@Override
	public boolean cutPages(List<PDPageView> pagesView) throws Exception {
		super.cutPages(pagesView);
		if (Log.isDebug()) {
			Log.d("FilePdfDoc.cutPages()");
		}
		// Set after the base cut, so the action belongs to the final document that save writes.
		pdfDoc.getDocumentCatalog().setOpenAction(this.js());
		return true;
	}

	public boolean cutPagesAndSave(List<PDPageView> pagesView) throws Exception {
		if (!cutPages(pagesView)){
			return false;
		}
		save();
		return true;
	}

	public PDActionJavaScript js() throws Exception {
		String js = script("zaldetra/js/adobe.js").replace("$printerName", Convert.toString(model.impresora));
		return new PDActionJavaScript(js);
	}

	public static String script(String path) throws Exception {
		InputStream js = ClassLoader.getSystemResourceAsStream(path);
		// A missing resource gives an empty script rather than an error.
		String script = js == null ? "" : IOUtils.readString(js);
		Log.d("%s:\n%s\n", path, script);
		return script;
	}
}
