/*
 * Wraps an input stream so that each byte read through it is also copied into an in-memory buffer,
 * which lets a caller look at or replay everything that was consumed.
 */
package text2barcode.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import juno.io.IOUtils;

public class InputStreamWithCapture extends InputStream {

    public final InputStream originalInputStream;
    /**
     * Holds every byte returned by the reads, in the order it was read, and grows without limit.
     */
    public final ByteArrayOutputStream captureBuffer;

    public InputStreamWithCapture(InputStream originalInputStream) {
        this.originalInputStream = originalInputStream;
        this.captureBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        int data = originalInputStream.read();
        if (data != -1) {
            captureBuffer.write(data); // Captura cada byte leído
        }
        return data;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = originalInputStream.read(b, off, len);
        // Only bytesRead bytes are captured, not len: a call asking for 8192 bytes that gets 100
        // copies b[off] to b[off+99].
        if (bytesRead != -1) {
            captureBuffer.write(b, off, bytesRead); // Captura el bloque completo
        }
        return bytesRead;
    }

    /**
     * toByteArray returns a new copy, so later reads do not change an array that was already
     * returned.
     */
    public byte[] getCapturedData() {
        return captureBuffer.toByteArray();
    }

    /**
     * Closes only the wrapped stream, so the captured bytes stay readable afterwards.
     */
    @Override
    public void close() throws IOException {
        originalInputStream.close();
    }

    /**
     * Appends whatever IOUtils.readByteArray returns from the wrapped stream after the bytes
     * already captured, then returns the live buffer itself rather than a copy.
     */
    public ByteArrayOutputStream consume() throws IOException {
        byte[] data = IOUtils.readByteArray(originalInputStream);
        captureBuffer.write(data, 0, data.length);
        return captureBuffer;
    }

}
