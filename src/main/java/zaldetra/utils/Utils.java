/*
 * Static helpers for a Swing desktop app: forcing a chosen file to carry the active filter's
 * extension, finding a printer by exact name, running work through AbstractAsync with failures
 * shown in an error dialog, reading streams and process output into strings, writing UTF-8 text,
 * and small string tweaks for lines, URLs and phone numbers. The readLines overloads chain
 * together: the Process form reads stdout through the InputStream form, which wraps a
 * BufferedReader and hands it to the reader form.
 */
package zaldetra.utils;

import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import java.util.StringTokenizer;

import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import juno.concurrent.AbstractAsync;
import juno.io.IOUtils;
import juno.util.Strings;

public final class Utils {
	
	private Utils(){}
	
	/**
	 * Returns the selection unchanged when its name already ends with '.' plus any of the filter's
	 * extensions, compared case-insensitively; otherwise the first extension is appended, so
	 * "report" with filter {pdf} becomes "report.pdf" while "REPORT.PDF" is kept. With any other
	 * filter type, such as accept-all, the selection is returned as is.
	 */
	public static File getSelectedFileWithExtension(JFileChooser c) {
        File file = c.getSelectedFile();
        if (c.getFileFilter() instanceof FileNameExtensionFilter) {
        	String[] exts = ((FileNameExtensionFilter) c.getFileFilter()).getExtensions();
            String nameLower = file.getName().toLowerCase();            
            	for (String ext : exts) { 
	            if (nameLower.endsWith('.' + ext.toLowerCase())) {
                        return file;
                    }
                }
            file = new File(file.toString() + '.' + exts[0]);
        }
        return file;
    }
        
    /**
     * Scans for an exact, case-sensitive name match and returns null when no installed service
     * matches.
     */
    public static PrintService findPrintService(String printerName) {
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        for (PrintService printService : printServices) {
                if (printService.getName().equals(printerName)) {
                        return printService;
                }
        }
        return null;
    }
	
	/**
	 * Any exception thrown by the runnable reaches onFailure and is shown in an error dialog with
	 * no parent, so the caller never sees a result or an exception.
	 */
	public static void execute(Runnable runnable){
		new AbstractAsync() {
			@Override
			public Object call() throws Exception{
				runnable.run();
				return null;
			}
			@Override
			public void onFailure(Exception e){
				SwingUtil.showError(null, e);
			}
		}.execute();
	}
	
	/**
	 * Lee las lineas de un lector y regresa un valor string.
	 *
	 */
    public static String readLines(BufferedReader reader) throws IOException {
        // The platform separator joins the lines, so there is no trailing separator, an empty
        // reader yields an empty string, and the input's own line endings become the platform's.
        StringJoiner result = new StringJoiner(System.getProperty("line.separator"));
        String line = null;
        while ((line = reader.readLine()) != null)
            result.add(line);
        return result.toString();
    }
    
    public static String readLines(InputStream input, boolean close) throws IOException{
        BufferedReader reader = null;
    	try {
            // InputStreamReader without a charset decodes with the platform default encoding.
            reader = new BufferedReader(new InputStreamReader(input));
            return readLines(reader);
        } finally {
        	// When close is false the reader is left open, which also leaves the caller's stream
        	// open.
        	if (close)
        		IOUtils.closeQuietly(reader);
        }
    }
    
    public static String readLines(InputStream input) throws IOException {
    	return readLines(input, true);
    }
    
    public static void write(OutputStream os, CharSequence cs) throws IOException {
    	os.write( cs.toString().getBytes(StandardCharsets.UTF_8) );
    }
    
    public static void writeLine(OutputStream os, CharSequence cs) throws IOException {
    	write(os, cs); 
    	// Always a bare \n, unlike readLines, which joins with the platform separator.
    	write(os, "\n");
    }
    
    public static String readLines(Process process, boolean close) throws IOException {
		// Stdout takes precedence: the error stream is read only when stdout produced nothing, and
		// after a non-empty stdout the error stream is closed unread if close is set.
		String output = readLines( process.getInputStream(),close );
		if ( Strings.isNotEmpty(output) ) {
			if (close)
				IOUtils.closeQuietly(process.getErrorStream());
			return output;
		}
		String error = readLines( process.getErrorStream(),close );
		if ( Strings.isNotEmpty(error) )
			return error;
		return "";
    }
    
    public static String readLines(Process process) throws IOException {
    	return readLines(process, true);
    }
    
    /**
     * Returns the part of the first line containing search that follows the first beginStr, up to
     * the next endStr or the line end, or null if no line matches; e.g. "ver: 1.2; ok" with search
     * "ver", beginStr ": " and endStr ";" gives begin 3+2=5, end 8, result "1.2".
     */
    public static String substr(String lines, String search, String beginStr, String endStr){
    	StringTokenizer tokenizer = new StringTokenizer(lines, System.lineSeparator());
    	while (tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken();
			if (token.contains(search)) {
				int begin = token.indexOf(beginStr) + beginStr.length();
				int end = token.indexOf(endStr, begin);
				if(end == -1)
					end = token.length();
				return token.substring(begin, end);
			}
		}
    	
    	return null;
    }
    
    public static String urlOf(String url){
		url = Strings.trim(url);
		if(!url.contains("http://") && !url.contains("https://"))
			url = "http://" + url;
		return url;
	}
    
    public static void delay(int millis) {
		try {
			// An interrupt ends the sleep early and is swallowed, and the thread's interrupt
			// status stays cleared.
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}
	
    public static String clearNumberPhone(String numberPhone){
		if(numberPhone == null) return null;
		// Removes only space characters; tabs or dashes inside the number are kept.
		return numberPhone.trim().replace(" ", "");
	}
}
