/*
 * Turns a set of components into a clickable navigation bar by listening to their mouse events and
 * recoloring their foreground. Pressing an item makes it the single selected item, hovering swaps
 * in a hover color and a hand cursor, and leaving restores the normal or selected color. Colors
 * and items come from the nested Builder, which fills in defaults and derives missing hover colors
 * by brightening the base colors. selectedItem is the only mutable state, and every listener
 * callback reads or writes it.
 */
package text2barcode.app.commons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class InteractiveNavbar implements MouseListener {

    private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    // global colors
    final Color foreground;  
    final Color selectedForeground;
    final Color hoverForeground;
    final Color hoverSelectedForeground;
    // builder
    final Component[] items;
    // global status 
    Component selectedItem;
    
    /**
     * Creates the navbar from the builder's settings
     * @param builder 
     */
    public InteractiveNavbar(Builder builder) {
        this.foreground = builder.foreground;
        this.selectedForeground = builder.selectedForeground;
        this.hoverForeground = builder.hoverForeground;
        this.hoverSelectedForeground = builder.hoverSelectedForeground;
        this.items = builder.items;
        
        // Only registers the listener; nothing is recolored here, so items keep their own
        // foreground until the first update.
        initComponents();
    }

    /**
     * Initialize Components
     */
    private void initComponents() {

        for (Component it : items) {
            it.addMouseListener(this);
        }

    }

    /**
     * When a item is selected or deselected
     */
    public void updateComponents() {

        // Resets every item to the base color first and then repaints only the selected one, which
        // clears any earlier selection or hover color.
        for (int i = 0; i < items.length; i++) {
            Component it = items[i];
            
            it.setForeground(foreground);
        }

        if (selectedItem != null) {
            selectedItem.setForeground(selectedForeground);
        }

    }
    
    public void setSelectedItem(Component item) {
        this.selectedItem = item;
        
        updateComponents();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        updateComponents();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Selection happens on press, so the item recolors at once and shows selectedForeground
        // rather than hoverSelectedForeground until the pointer leaves and re-enters; mouseClicked
        // only repaints with the same state.
        setSelectedItem((Component) e.getSource());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        Component component = (Component) e.getSource();

        component.setCursor(HAND_CURSOR);
        
        // calc new value for hover
        if (component != selectedItem) {
            component.setForeground(hoverForeground);
        } else {
            component.setForeground(hoverSelectedForeground);
        }

    }

    @Override
    public void mouseExited(MouseEvent e) {
        Component component = (Component) e.getSource();

        component.setCursor(DEFAULT_CURSOR);
        
        // calc new value for no hover
        if (component != selectedItem) {
            component.setForeground(foreground);
        } else {
            component.setForeground(selectedForeground);
        }
    }

    /**
     * Builder Pattern Class
     */
    public static class Builder {

        // Default colors
        Color foreground;
        Color selectedForeground;
        Color hoverForeground;
        Color hoverSelectedForeground;
        // Components
        Component[] items;

        public Builder foreground(Color color) {
            this.foreground = color;

            return this;
        }

        public Builder selectedForeground(Color color) {
            this.selectedForeground = color;

            return this;
        }

        public Builder hoverForeground(Color color) {
            this.hoverForeground = color;

            return this;
        }

        public Builder hoverSelectedForeground(Color hoverSelectedForeground) {
            this.hoverSelectedForeground = hoverSelectedForeground;
            
            return this;
        }

        public Builder items(Component... items) {
            this.items = items;

            return this;
        }

        public InteractiveNavbar build() {
            // Base colors must be filled before the hover colors below, which are derived from
            // them.
            if (foreground == null) {
                foreground = Color.BLACK;
            }
            if (selectedForeground == null) {
                selectedForeground = Color.BLUE;
            }
            // hover colors derived from HSB brightness
            if (hoverForeground == null) {
                // lighten by %50
                hoverForeground = increaseBrightness(foreground, 1.5f);
            }
            if (hoverSelectedForeground == null) {                
                // lighten by %50
                hoverSelectedForeground = increaseBrightness(selectedForeground, 1.5f);
            }
            // A missing item list becomes an empty array, so the navbar listens to nothing instead
            // of failing on null in initComponents.
            if (items == null) {
                items = new Component[0];
            }

            return new InteractiveNavbar(this);
        }
        
        /**
         * Performs brightness calculation
         * @param color
         * @param factor
         * @return 
         */
        public static Color increaseBrightness(Color color, float factor) {
            // Scales only HSB brightness, capped at 1, keeping hue and saturation; a brightness of
            // 0.6 becomes 0.9, but black has brightness 0 and stays black, so the default hover
            // color for black text is still black. Any alpha is dropped, since new Color(int)
            // builds an opaque color.
            float[] hsb = new float[3];
            Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
            hsb[2] = Math.min(1.0f, hsb[2] * factor);
            int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            return new Color(rgb);
        }
    }    

}
