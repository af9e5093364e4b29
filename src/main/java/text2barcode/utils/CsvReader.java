/*
 * Reads delimited text one record at a time on top of Apache Commons CSV. The nested Builder
 * gathers the source reader, the delimiter, the empty-line flag and the header flag, and build()
 * hands them to the constructor, which parses at once and, if asked, consumes the first record as
 * column names. Callers then loop on next() and read cells by index or by column name from the
 * current record. close() releases the parser together with the reader the builder opened.
 */
package text2barcode.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import juno.io.IOUtils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CsvReader implements Closeable {

    public final CSVParser csvParser;
    public final Iterator<CSVRecord> iterator;
    final List<String> columnNames;
    /**
     * Null until the first next() that finds a record; after next() returns false it still holds
     * the last record read.
     */
    CSVRecord currentRow;

    private CsvReader(Builder builder) throws IOException {

        // Starts from the default format, so quoting and escaping stay at the library defaults and
        // only the delimiter and empty-line handling change.
        final CSVFormat csvFormat = CSVFormat.DEFAULT.builder()
                .setDelimiter(builder.delimiter)
                .setIgnoreEmptyLines(builder.ignoreEmptyLines)
                .build();

        this.csvParser = csvFormat.parse(builder.reader);
        this.iterator = csvParser.iterator();

        // On empty input no header is read and columnNames stays null, so every name-based lookup
        // later throws.
        if (builder.withFirstRecordAsHeader && iterator.hasNext()) {
            CSVRecord headerRow = iterator.next();
            // Names keep their column order, so indexOf gives the cell position: a header
            // "sku,qty" maps "qty" to 1. With duplicate names the first one wins.
            this.columnNames = new ArrayList<>(headerRow.size());
            for (String cell : headerRow) {
                columnNames.add(cell);
            }
        } else {
            this.columnNames = null;
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the parser also closes the reader it was built on.
        IOUtils.closeQuietly(csvParser);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public int getColumnIndex(String columnName) {
        checkHeaders();
        // Returns -1 when the name is absent; only getValue(String) turns that into an exception.
        return columnNames.indexOf(columnName);
    }

    /**
     * Advances the cursor; it must return true before any value getter is called.
     */
    public boolean next() {
        boolean hasNext = iterator.hasNext();
        if (hasNext) {
            currentRow = iterator.next();
        }
        return hasNext;
    }

    public int getValueCount() {
        checkValuesNotNull();
        return currentRow.size();
    }

    public String getValue(int index) {
        checkValuesNotNull();
        // Bounds are checked by the record, so an index past the row's cell count throws.
        return currentRow.get(index);
    }

    public String getValue(String columnName) {
        int i = getColumnIndex(columnName);
        if (i == -1) {
            throw new IllegalStateException("Header '" + columnName + "' are not defined");
        }
        return currentRow.get(i);
    }

    private void checkHeaders() {
        if (columnNames == null) {
            throw new IllegalStateException("Headers are not defined");
        }
    }

    private void checkValuesNotNull() {
        if (currentRow == null) {
            throw new NullPointerException("Values cannot be null");
        }
    }

    public static class Builder {
        private final Reader reader;
        /**
         * Comma unless setDelimiter changes it; the other two flags default to false.
         */
        private String delimiter = ",";
        private boolean ignoreEmptyLines;
        private boolean withFirstRecordAsHeader;

        public Builder(Reader reader) {
            this.reader = reader;
        }

        public Builder(InputStream inputStream, String charset) throws IOException {
            this(new InputStreamReader(inputStream, charset));
        }

        public Builder(Path filePath, Charset charset) throws IOException {
            this(Files.newBufferedReader(filePath, charset));
        }

        public Builder(File filePath, Charset charset) throws IOException {
            this(filePath.toPath(), charset);
        }

        public Builder setDelimiter(String delimiter) {
            this.delimiter = delimiter;
            return this;
        }

        public Builder setIgnoreEmptyLines(boolean ignoreEmptyLines) {
            this.ignoreEmptyLines = ignoreEmptyLines;
            return this;
        }

        /**
         * When true, the first record becomes the column names and is never returned by next().
         */
        public Builder setSkipHeaderRecord(boolean withFirstRecordAsHeader) {
            this.withFirstRecordAsHeader = withFirstRecordAsHeader;
            return this;
        }

        public CsvReader build() throws IOException {
            return new CsvReader(this);
        }
    }

}
