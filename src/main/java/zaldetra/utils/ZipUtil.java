/*
 * Extracts ZIP archives to disk and inspects their contents, through two routes: Commons
 * Compress's streaming ZipArchiveInputStream, and java.util.zip, which also places files through
 * FileManager.rename. Both check each written entry's target with requireInside before writing.
 * Other helpers list entry names, read the first .txt entry into a string, or extract into an
 * "extractor" folder under FileManager.userTmpDir and return the first .txt file. Where no charset
 * is given for name decoding, code page 437 is used.
 */
package zaldetra.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

public final class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test, and Path.startsWith matches whole name elements, so /tmp/outx is not inside /tmp/out;
	 * an entry named "../a.txt" resolves outside the target and raises IOException.
	 */
	private static void requireInside(File base, File file) throws IOException {
		if (!file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath()))
			throw new IOException("entry is outside of the target dir: " + file);
	}

	public static void unzipApache(File zip, File destDir) throws IOException {
		Log.d("Archivo.unzipApache zip:'%s' destDir:'%s'", zip, destDir);
	    String destDirectory = destDir.getAbsolutePath();
	    // Arguments: UTF-8 entry names, Unicode extra fields ignored, and stored entries followed
	    // by a data descriptor allowed so they can still be read.
	    try (ArchiveInputStream archive = new ZipArchiveInputStream(
				new FileInputStream(zip), "UTF-8", false, true)) {
	        ArchiveEntry entry = null;
	        while ((entry = archive.getNextEntry()) != null) {
	            // Entries with unsupported compression or encryption are reported on stdout and
	            // skipped rather than aborting the extraction.
	            if (!archive.canReadEntryData(entry)) {
	                System.out.println("Can't read entry: " + entry);
	                continue;
	            }
	            String name = destDirectory + File.separator + entry.getName();
	            File file = new File(name);
	            requireInside(destDir, file);
	            if (entry.isDirectory()) {
	                if (!file.isDirectory() && !file.mkdirs())
	                    throw new IOException("failed to create directory " + file);
	            } else {
	                File parent = file.getParentFile();
	                if (!parent.isDirectory() && !parent.mkdirs())
	                    throw new IOException("failed to create directory " + parent);
	                try (OutputStream out = Files.newOutputStream(file.toPath())) {
	                    // The archive stream yields only the current entry's bytes, so copying
	                    // until it ends writes exactly that entry.
	                    IOUtils.copy(archive, out);
					}
	            }
	        }
	    }
	}

	public static List<String> unzipNames(File zip, Charset charset) throws IOException {
		Log.d("ZipUtil.unzipNames: '%s'", zip);
		List<String> result = new ArrayList<>();
		
		try(ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
			ZipEntry salida;
			while ((salida = zis.getNextEntry()) != null) {
				String name = salida.getName();
				// Only the header is needed; closeEntry skips the entry's data to reach the next
				// header.
				zis.closeEntry();
				result.add(name);
			}
		}
		
		return result;
	}
	
	public static List<String> unzipNames(File zip) throws IOException{
		// Code page 437 is the ZIP format's default name encoding; entries flagged as UTF-8 are
		// still decoded as UTF-8 by ZipInputStream.
		return unzipNames(zip, Charset.forName("Cp437"));
	}

	public static List<File> unzip(File zip, File dest, Charset charset) throws IOException {
		Log.d("Archivo.unzip zip:'%s' destPath:'%s'", zip, dest);
		ArrayList<File> result = new ArrayList<>();

		byte[] buffer = new byte[4096];

		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip), charset)) {
			ZipEntry salida;

			while ((salida = zis.getNextEntry()) != null) {
				// Directories keep their full relative path, but a file's target comes from
				// FileManager.rename, given the parent of dest/entryName and only the entry's last
				// name component; that returned File is what gets checked, written and listed.
				File fichero = salida.isDirectory() ? new File(dest, salida.getName()) : FileManager.rename(new File(dest, salida.getName()).getParent(), new File(salida.getName()).getName());
				requireInside(dest, fichero);
				if (salida.isDirectory()) {
					if (Log.isDebug()) Log.d("   Creando carpeta: " + salida.getName());
					fichero.mkdirs();
				} else {
					File catalogo = fichero.getParentFile();
					/* Solo se extrae si la carpeta contenedora existe */
					if (catalogo.exists() || catalogo.mkdirs()) {
						if (Log.isDebug()) Log.d("   Extrayendo: " + salida.getName());
						try (FileOutputStream fos = new FileOutputStream(fichero)) {
							int leer;
							// read returns -1 at the end of the current entry, which ends the
							// loop.
							while (0 < (leer = zis.read(buffer))) {
								fos.write(buffer, 0, leer);
							}
						}
					}
				}
				zis.closeEntry();
				// Every entry is listed, directories included, whether or not its data was
				// written.
				result.add(fichero);
			}
		}

		return result;
	}

	public static List<File> unzip(File zip, File dest) throws IOException{
		return unzip(zip, dest,Charset.forName("Cp437"));
	}

	public static String leerTxtDeZip(File zip) throws IOException {
		Log.d("Archivo.leerTxtDeZip: '%s'", zip);

		String result = null;
		byte[] buffer = new byte[4096];

		// No charset is given, so ZipInputStream decodes names as UTF-8.
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry salida;
			while ((salida = zis.getNextEntry()) != null) {
				String name = salida.getName().toLowerCase();

				// Only the first entry whose lower-cased name ends in .txt is read, and its bytes
				// are decoded as UTF-8; the loop then breaks, and null is returned when there is
				// no such entry.
				if (name.endsWith(".txt")) {
					int leer;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while (0 < (leer = zis.read(buffer))) {
						bytes.write(buffer, 0, leer);
					}
					zis.closeEntry();
					result = new String(bytes.toByteArray(), "UTF-8");
					break;
				}

				zis.closeEntry();
			}
		}

		return result;
	}
	
	public static File descomprimeYObtenTxt(File zip) throws IOException {
		File dest = FileManager.dir(FileManager.userTmpDir, "extractor");
		FileManager.borrar(dest.listFiles());
		List<File> files = unzip(zip, dest);
		// The search runs over the list this unzip returned, in archive order, so only files from
		// this archive are considered.
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.endsWith(".txt")) {
				return file;
			}
		}
		return null;
	}
}
