package text2barcode.app.commons;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * This class represents a list model that supports checkbox selection for items. It allows
 * individual items to be checked or unchecked and provides utility methods for managing
 * the checked state of the list items.
 *
 * @param <T> The type of elements in the list.
 */
public class CheckableListModel<T> extends DefaultListModel<T> {

    // Map to store the checked state of each item. The key is the item, and the value is a Boolean
    // indicating whether the item is checked or not.
    private final Map<T, Boolean> checkStatusMap = new HashMap<>();

    /**
     * Sets whether the item at the given index should be checked or not.
     *
     * @param index The index of the item to modify the check state for.
     * @param isChecked Whether the item should be checked (true) or unchecked (false).
     */
    public void setChecked(int index, boolean isChecked) {
        T element = get(index);  // Get the element at the given index
        checkStatusMap.put(element, isChecked);  // Store the check state in the map
        fireContentsChanged(this, index, index);  // Notify listeners that the model contents have changed
    }

    /**
     * Checks whether the item at the given index is currently checked.
     *
     * @param index The index of the item to check.
     * @return True if the item is checked, false otherwise.
     */
    public boolean isChecked(int index) {
        T element = get(index);  // Get the element at the given index
        return checkStatusMap.getOrDefault(element, false);  // Return the check status, defaulting to false if not found
    }

    /**
     * Clears all the check states of the list, setting all items to unchecked.
     */
    public void clearChecks() {
        checkStatusMap.clear();  // Clears all check states in the map
        fireContentsChanged(this, 0, getSize() - 1);  // Notify listeners that the entire model has changed
    }

    /**
     * Sets all items in the list to checked or unchecked based on the given boolean value.
     *
     * @param check Whether all items should be checked (true) or unchecked (false).
     */
    public void checkAll(boolean check) {
        for (int i = 0; i < getSize(); i++) {
            setChecked(i, check);  // Set each item's check state
        }
    }

    /**
     * Returns a list of all the items that are currently checked.
     *
     * @return A list of checked items.
     */
    public List<T> getCheckedItems() {
        List<T> checkedItems = new ArrayList<>();
        
        // Gather the items of the list that have been checked, in list order
        for (int i = 0; i < getSize(); i++) {
            if (isChecked(i)) {
                checkedItems.add(get(i));
            }
        }
        
        return checkedItems;  // Return the list of checked items
    }

    /**
     * Configures a JList to use this CheckableListModel, attaching a cell renderer and adding
     * the ability to toggle check states by clicking on the list items.
     *
     * @param list The JList to configure.
     */
    public void configureList(JList<T> list) {
        list.setCellRenderer(new CheckBoxCellRenderer());  // Use the CheckBoxCellRenderer for list cells
        list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);  // Only one item can be selected at a time

        // Remove the click listeners attached before to avoid duplicate event handling
        removeClickListeners(list);
        
        // Attach click listener to toggle check state when a list item is clicked
        attachClickListener(list);

        list.setModel(this);  // Set this model for the list
    }

    /**
     * Attaches a mouse listener to the list to handle item selection and check state toggling.
     * 
     * @param list The JList to configure the listener for.
     */
    private void attachClickListener(JList<T> list) {
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());  // Get the index of the clicked item
                
                if (index >= 0) {  // Ensure valid index
                    // Toggle the check state of the clicked item
                    setChecked(index, !isChecked(index));
                }
            }
        });
    }

    /**
     * Removes the click listeners of this class from the given JList, keeping the look-and-feel's own.
     *
     * @param list The JList to remove mouse listeners from.
     */
    private static void removeClickListeners(JList<?> list) {
        for (MouseListener ml : list.getMouseListeners()) {
            if (ml.getClass().getEnclosingClass() == CheckableListModel.class) {
                list.removeMouseListener(ml);  // Remove each click listener
            }
        }
    }
}
