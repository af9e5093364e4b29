/*
 * Renders ZPL label code into printable output, PDF by default, by POSTing it to a remote
 * label-rendering HTTP API and returning the response bytes. Public fields configure each request:
 * density, label size in inches, an optional single label index, the Accept type and rotation.
 * resultCount is overwritten from the X-Total-Count header of every response. Before sending, zpl
 * wraps the text in an optional prefix and suffix, adds a default ^PQ to each label lacking one,
 * and applies replacementRules. getBytesMultirequest splits a file into batches of labels and
 * sends one request per batch.
 */
package zaldetra.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import juno.http.HttpRequest;
import juno.http.HttpResponse;
import juno.http.RequestBody;
import juno.io.Files;
import juno.util.Convert;
import juno.util.Strings;

import zaldetra.model.ZplReplacement;

public class ZplViewer {
	
	public Charset charset = Charset.forName("UTF-8");
	
	/**
	 * Resolution in dots per millimeter.
	 */
	public int dpmm;

	/**
	 * The label width in inches, up to 15 inches.
	 */
	public float width;

	/**
	 * The label height in inches, up to 15 inches.
	 */
	public float height;

	/**
	 * The label index to include in the results; all labels if negative.
	 */
	public int index;

	/**
	 * Content type requested in the Accept header.
	 */
	public String returnType;

	/**
	 * Rotation in degrees.
	 */
	public int rotation;

	/**
	 * Label count reported by the latest response.
	 */
	public int resultCount;
	
	public ZplViewer(){
		dpmm        = 8;
		width       = 4.0F;
		height      = 6.0F;
		index       = -1;
		returnType  = "application/pdf";
		rotation    = 0;
		resultCount = 0;
	}
	
	/**
	 * Builds the URL as base/v1/printers/{dpmm}dpmm/labels/{width}x{height}/, plus {index}/ when
	 * index is not negative, so the defaults give .../8dpmm/labels/4.0x6.0/; status codes 400, 413
	 * and 429 become RuntimeExceptions before the count is checked.
	 */
	public byte[] getBytesRequest(String zpl) throws Exception {
		
		validOrThrow(width, height);

		String zpl_request = zpl(zpl);
		
		// The vendor.url system property overrides the default endpoint.
		String url = System.getProperty("vendor.url", "http://api.labelary.com") + "/v1/printers/" + dpmm + "dpmm/labels/" + width + "x" + height + "/";
		url += (index > -1) ? index + "/" : "";
		
		RequestBody requestBody = RequestBody.create("application/x-www-form-urlencoded", zpl_request);
		HttpRequest request = new HttpRequest("POST", url, requestBody);
		request.addHeader("Accept", returnType);
		request.addHeader("X-Rotation", Convert.toString(rotation));
		
		try(HttpResponse response = request.execute()){
			throwResponse(response.code);
			resultCount = Convert.toInt( response.headers.getValue("X-Total-Count") );
			if(resultCount == 0){
				// A zero count means the rendering produced no labels, so it is treated as a
				// failure.
				throw new RuntimeException("The document does not contain sheets");
			}			
			return response.readBytes();
		}		
	}
	
	public byte[] getBytesRequest(File zpl) throws Exception{
		return getBytesRequest(Files.readString(zpl, charset) );
	}
	
	private static void validOrThrow(float width, float height){
		// Only the 15-inch upper bound is enforced here.
		if(width > 15.0f || height > 15){
			throw new RuntimeException("Maximum label size of 15 x 15 inches");
		}
	}

	private static void throwResponse(int responseCode){
		switch (responseCode) {
		case 400:
			throw new RuntimeException("Response code: " + responseCode + ", Invalid label width; width must be between 0.001 inches and 15.0 inches");

		case 413:
			throw new RuntimeException("Response code: " + responseCode + ", Maximum label count (50) exceeded");
			
		case 429:
			throw new RuntimeException("Response code: " + responseCode + ", Too Many Request");
			
		default:
			return;
		}
	}
	
	public void storeFile(String zpl, File dest) throws Exception {
		byte[] data = getBytesRequest(zpl);
		try(FileOutputStream out = new FileOutputStream(dest)){
			out.write(data);
		}
	}
	
	public void storeFile(File zplfile, File dest) throws Exception {
		byte[] data = getBytesRequest(zplfile);
		try(FileOutputStream out = new FileOutputStream(dest)){
			out.write(data);
		}
	}
	
	public List<byte[]> getBytesMultirequest(File zplfile, int etiquetasPorArchivo) throws Exception{
		String zpl = Files.readString(zplfile, charset);
		List<String> labels = Strings.splitNonRegex(zpl, "^XZ", true);
		List<String> zplRequests = new ArrayList<>();
		int size = labels.size();
		int end;
		// Groups labels into batches of etiquetasPorArchivo: with 7 labels and 3 per batch, i runs
		// 0, 3, 6 and the batches hold labels 0-2, 3-5 and 6.
		for(int i = 0; i < size; i = end){
			end = i + etiquetasPorArchivo;
			zplRequests.add( Strings.concat(labels.subList(i, Math.min(size, end)) ));
		}
		List<byte[]> result = new ArrayList<>(zplRequests.size());
		for (String zplRequest : zplRequests) {
			result.add(getBytesRequest(zplRequest));
			// Pauses 250 ms after each request; after the loop resultCount holds only the last
			// batch's count.
			Utils.delay(250);
		}
		return result;
	}
	
	/**
	 * Raw ZPL placed before and after the transformed text by zpl; null or empty means none.
	 */
	public String prefix, suffix;
    public List<ZplReplacement> replacementRules = new ArrayList<>();
    
	public String zpl(String zpl) {
		// Null or empty input is returned as given, without prefix or suffix.
		if (Strings.isEmpty(zpl)) return zpl;
		StringBuilder result = new StringBuilder(zpl.length());
		
		if (Strings.isNotEmpty(prefix))
			result.append(prefix);
		
		zpl = addPagesIfNotExist(zpl);
		// Replacement rules see only the label text, not the prefix or suffix, and run after ^PQ
		// insertion.
		zpl = ZplReplacement.replacement(replacementRules, zpl);		
		result.append(zpl);
		
		if (Strings.isNotEmpty(suffix))
			result.append(suffix);
		
		return result.toString();
	}
	
    /**
     * Adds a ^PQ command before the ^XZ of every label that has none.
     */
    public String addPagesIfNotExist(String zpl) {
        final String delim = "^XZ";
        final String pq = "^PQ";
        final String replacement = "^PQ1,0,1,Y\n^XZ\n";
        StringBuilder result = new StringBuilder(zpl.length());        
        int start = 0;
        int pos;
        // Each label runs from the end of the previous ^XZ through its own ^XZ; e.g. "^XA^FDx^XZ"
        // becomes "^XA^FDx^PQ1,0,1,Y\n^XZ\n", while a label already holding ^PQ is copied
        // unchanged.
        while ((pos = zpl.indexOf(delim, start)) != -1) {
            String etiqueta = zpl.substring(start, pos + delim.length());
            if (!etiqueta.contains(pq)) {
                etiqueta = etiqueta.replace(delim, replacement);
            }
            result.append(etiqueta);
            start = pos + delim.length();
        }
        // Text after the last ^XZ, or the whole input when there is none, is appended untouched.
        result.append(zpl.substring(start));
        return result.toString();
    }

}
