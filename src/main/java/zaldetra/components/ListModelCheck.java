/*
 * A list model that is also its own cell renderer, drawing each row as a check box and keeping
 * check marks in a map keyed by item rather than by row. setup(JList) wires a list to it with
 * single selection, this renderer, this model and a click listener that toggles the clicked row.
 */
package zaldetra.components;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class ListModelCheck<T> extends DefaultListModel<T> implements ListCellRenderer {

    final JCheckBox checkBox = new JCheckBox();
    /**
     * Because keys are items, equal items share one mark, a mark follows its item when rows move,
     * and removing an item leaves its entry behind.
     */
    final Map<T, Boolean> checks = new HashMap<>();

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        checkBox.setComponentOrientation(list.getComponentOrientation());
        checkBox.setFont(list.getFont());
        checkBox.setBackground(list.getBackground());
        checkBox.setForeground(list.getForeground());
        checkBox.setSelected(isCheck(index));
        checkBox.setEnabled(list.isEnabled());
        checkBox.setText(value == null ? "" : value.toString());
        return checkBox;
    }

    /**
     * @return true if row check
     */
    public boolean isCheck(int rowIndex) {
        // getElementAt throws for an index outside the list.
        T item = getElementAt(rowIndex);
        return checks.getOrDefault(item, false);
    }

    public void setCheck(int rowIndex, boolean check) {
        T item = getElementAt(rowIndex);
        checks.put(item, check);
        fireContentsChanged(this, rowIndex, rowIndex);
    }

    /**
     * Clear all marks
     */
    public void clearChecks() {
        checks.clear();
        fireContentsChanged(this, 0, getSize());
    }

    public void checkAll(boolean chek) {
        for (int i = 0; i < getSize(); i++) {
            setCheck(i, chek);
        }
    }

    /**
     * @return checked items
     */
    public List<T> getObjectsSelected() {
        List<T> result = new ArrayList<>();
        // Entries for items no longer in the model are skipped by contains; results come in
        // HashMap order, not row order.
        for (Map.Entry<T, Boolean> entry : checks.entrySet()) {
            T row = entry.getKey();
            if (entry.getValue() && contains(row)) {
                result.add(row);
            }
        }
        return result;
    }

    public void setup(JList<T> listView) {
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listView.setCellRenderer(this);
        // Every mouse listener already on the list is removed, whoever added it, so only the
        // toggle listener below reacts to clicks.
        removeAllMouseListener(listView);
        listView.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // locationToIndex returns the nearest cell, so a click below the last row toggles
                // that last row.
                int index = listView.locationToIndex(event.getPoint());
                // -1 when the list is empty
                if (index >= 0) {
                    setCheck(index, !isCheck(index));
                }
            }
        });
        listView.setModel(this);
    }

    private static void removeAllMouseListener(Component component) {
        for (MouseListener ml : component.getMouseListeners()) {
            component.removeMouseListener(ml);
        }
    }
}
