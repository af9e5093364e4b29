package text2barcode.app.commons;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * BaseTableModel class represents a custom table model for handling rows in a
 * table. It supports adding, removing, and updating rows, and can be extended
 * to handle specific row types.
 *
 * @param <T> Type of rows in the table.
 */
abstract public class BaseTableModel<T> extends AbstractTableModel implements Iterable<T> {

    private static final long serialVersionUID = -3559749545223591549L;
    private final Vector<String> columns;
    private final Vector<T> rows = new Vector<>();

    /**
     * Constructs a BaseTableModel with the specified column names.
     *
     * @param columns The column names.
     */
    public BaseTableModel(String... columns) {
        this.columns = convertVector(columns);
    }

    public static <V> Vector<V> convertVector(V... array) {
        if (array == null) {
            return new Vector<>();
        }
        Vector<V> v = new Vector<>(array.length);
        
        for (V o : array) {
            v.addElement(o);
        }
        return v;
    }

    // -------- Columns Management --------
    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns.get(columnIndex);
    }

    public void addColumn(String columnName) {
        columns.addElement(columnName);
        fireTableStructureChanged();
    }

    public void setColumnIdentifiers(String... columnsName) {
        columns.clear();
        columns.addAll(convertVector(columnsName));
        fireTableStructureChanged();
    }
    
    public void setColumnIdentifiers(List<String> columnsName) {
        columns.clear();
        columns.addAll(columnsName);
        fireTableStructureChanged();
    }

    public void clearColumns() {
        columns.clear();
        fireTableStructureChanged();
    }

    public List<String> getColumns() {
        return new ArrayList<>(columns);
    }

    // -------- Rows Management --------
    @Override
    public int getRowCount() {
        return rows.size();
    }

    public T getRow(int rowIndex) {
        return rows.get(rowIndex);
    }

    public void setRow(int rowIndex, T item) {
        rows.set(rowIndex, item);
        rows.setSize(getRowCount());
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Adds a row at the end of the table.
     *
     * @param item The item to add.
     */
    public final void addRow(T item) {
        addRow(getRowCount(), item);
    }

    public void addRow(int rowIndex, T item) {
        rows.insertElementAt(item, rowIndex);
        rows.setSize(getRowCount());
        fireTableRowsInserted(rowIndex, rowIndex);
    }

    /**
     * Returns true if the table contains the specified row.
     *
     * @param item The row to check for.
     * @return True if the row is found, otherwise false.
     */
    public boolean containsRow(T item) {
        return rows.contains(item);
    }

    /**
     * Removes the row at the specified index.
     *
     * @param rowIndex The index of the row to remove.
     * @return The removed row.
     */
    public T removeRow(int rowIndex) {
        try {
            return rows.remove(rowIndex);
        } finally {
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    /**
     * Removes the specified row from the table.
     *
     * @param item The row to remove.
     * @return The removed row, or null if the row was not found.
     */
    public final T removeRow(T item) {
        int index = rows.indexOf(item);
        if (index != -1) {
            return removeRow(index);
        }
        return null;
    }

    /**
     * Removes all rows in the specified collection from the table.
     *
     * @param toRemove The collection of rows to remove.
     * @return True if any rows were removed, otherwise false.
     */
    public boolean removeAllRows(Collection<T> toRemove) {
        try {
            return rows.removeAll(toRemove);
        } finally {
            fireTableDataChanged();
        }
    }

    /**
     * Clears all rows from the table.
     */
    public void clearRows() {
        rows.clear();
        fireTableDataChanged();
    }

    public ArrayList<T> getRows() {
        return new ArrayList<>(rows);
    }

    public void setItems(Collection<T> vector) {
        rows.clear();
        rows.addAll(vector);
        fireTableDataChanged();
    }

    public void setItems(T... array) {
        rows.clear();
        rows.addAll(convertVector(array));
        fireTableDataChanged();
    }

    @Override
    public abstract Object getValueAt(int rowIndex, int columnIndex);

    // Set the column class based on the first row's value in the specified column
    @Override
    public Class<?> getColumnClass(int col) {
        if (getRowCount() > 0) {
            Object cell = getValueAt(0, col);
            if (cell != null) {
                return cell.getClass();
            }
        }
        return super.getColumnClass(col); // Default to Object.class
    }

    /**
     * Converts the table rows to an array of the specified type.
     *
     * @param clazz The class type of the array to create.
     * @return An array of the table rows.
     */
    public T[] rowsToArray(Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T[] genericArray = (T[]) Array.newInstance(clazz, rows.size());
        return rows.toArray(genericArray);
    }

    @Override
    public Iterator<T> iterator() {
        return getRows().iterator();
    }

    /**
     * Table model whose rows are object arrays, one element per column.
     */
    public static class TArray extends BaseTableModel<Object[]> {

        public TArray(String... columns) {
            super(columns);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object[] row = getRow(rowIndex);
            return row[columnIndex];
        }

        public Object getValueAt(int row, String columnName) {
            int index = findColumn(columnName);
            return index != -1 ? getValueAt(row, index) : null;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Object[] row = getRow(rowIndex);
            row[columnIndex] = value;
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public void setValueAt(Object value, int row, String columnName) {
            int index = findColumn(columnName);
            if (index != -1) {
                setValueAt(value, row, index);
            }
        }
    }
    
    public static class TList<T> extends BaseTableModel<java.util.List<T>> {

        public TList(String... columns) {
            super(columns);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            var row = getRow(rowIndex);
            return columnIndex < row.size() ? row.get(columnIndex) : null;
        }

        public Object getValueAt(int row, String columnName) {
            int index = findColumn(columnName);
            return index != -1 ? getValueAt(row, index) : null;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            var row = getRow(rowIndex);
            while (row.size() <= columnIndex) {
                row.add(null);
            }
            row.set(columnIndex, (T) value);
            
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        public void setValueAt(Object value, int row, String columnName) {
            int index = findColumn(columnName);
            if (index != -1) {
                setValueAt(value, row, index);
            }
        }
    }
    
    // This method will adjust the width of table columns based on the data width.
    public static void adjustColumnPreferredWidths(JTable table) {
        TableColumnModel columnModel = table.getColumnModel();

        for (int column = 0; column < table.getColumnCount(); column++) {
            int maxwidth = 0;
            // go through all rows to get maximum with of each column
            for (int row = 0; row < table.getRowCount(); row++) {
                // first take the renderer for the particular cell
                TableCellRenderer rend = table.getCellRenderer(row, column);
                Object value = table.getValueAt(row, column);
                // rend. using above render get component 
                Component comp = rend.getTableCellRendererComponent(table, value, false, false, row, column);
                // now we have component from where we can get width
                maxwidth = Math.max(comp.getPreferredSize().width, maxwidth);
            } // for row 

            // take care of the table header here
            TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
            // value - column header
            Object headerValue = columnModel.getColumn(column).getHeaderValue();
            Component headerComp = headerRenderer.getTableCellRendererComponent(table, headerValue, false, false, 0, column);
            // and from that component we can get the width of the column header now
            maxwidth = Math.max(headerComp.getPreferredSize().width, maxwidth);

            TableColumn tableColumn = columnModel.getColumn(column);
            // add an insets also  - 10
            tableColumn.setPreferredWidth(maxwidth + 10);
        } // Colomn
    }

}
