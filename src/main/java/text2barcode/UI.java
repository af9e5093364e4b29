/*
 * Holds shared colors and applies the Swing look. init installs the FlatLaf IntelliJ theme with
 * custom tab, arc, list and toggle-button settings, and lengthens how long tooltips stay up.
 * App.initializeUI calls it on the event thread before any component is created, because
 * components that already exist keep their old UI defaults.
 */
package text2barcode;

import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.Color;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import text2barcode.app.commons.LabelListCell;

public final class UI {

    /**
     * TOGGLE_BUTTON_SELECTED_COLOR is the only one of these constants used in this class; the tab
     * hover literal below has the same value as PRO_COLOR.
     */
    public static final Color FREE_COLOR = Color.decode("#E53935");
    public static final Color PRO_COLOR = Color.decode("#18C69C");
    public static final Color TOGGLE_BUTTON_SELECTED_COLOR = Color.decode("#1976D2");
    public static final Color ITEM_DEFAULT_COLOR_1 = Color.decode("#FAFAFA");
    public static final Color ITEM_DEFAULT_COLOR_2 = Color.decode("#FFFFFF");
    public static final Color ITEM_ENTERED_COLOR = Color.decode("#BBDEFB");

    
    /**
     * The dismiss delay is in milliseconds, so 8000 keeps a tooltip up for 8 seconds.
     */
    public static void init() 
    {
        setLookAndFeel();

        //Mantener el tooltip visible por mas tiempo
        ToolTipManager.sharedInstance().setDismissDelay(8000);
    }    

    public static void setLookAndFeel()
    {
        try 
        { 
            UIManager.setLookAndFeel(new FlatIntelliJLaf());    
            UIManager.put("TabbedPane.selectedBackground", Color.WHITE);
            UIManager.put("TabbedPane.selectedForeground", new Color(35, 47, 52));
            UIManager.put("TabbedPane.background", new Color(35, 47, 52));
            UIManager.put("TabbedPane.foreground", Color.WHITE);
            UIManager.put("TabbedPane.hoverColor", Color.decode("#18C69C"));

            // FlatLaf arcs are corner diameters in pixels; 999 exceeds any scroll bar width, so
            // tracks and thumbs are fully rounded.
            UIManager.put("Button.arc", 12);
            UIManager.put("Component.arc", 6);
            UIManager.put("ProgressBar.arc", 12);
            UIManager.put("TextComponent.arc", 6);
            UIManager.put("ScrollBar.trackArc", 999);
            UIManager.put("ScrollBar.thumbArc", 999);
            
            // Lists that keep the default renderer get this one LabelListCell instance, shared by
            // all of them.
            UIManager.put("List.cellRenderer", new LabelListCell());
            
            //Color de texto boton seleccionado
            UIManager.put("ToggleButton.selectedForeground", Color.WHITE);
            //Fondo boton seleccionado
            UIManager.put("ToggleButton.selectedBackground", TOGGLE_BUTTON_SELECTED_COLOR);
            // Unselected toggle buttons use the selected fill color for their text, so the on and
            // off states swap the same two colors.
            UIManager.put("ToggleButton.foreground", TOGGLE_BUTTON_SELECTED_COLOR);
            UIManager.put("ToggleButton.background", Color.WHITE);
            
        } 
        catch(Exception e){ 
            // If installing the theme fails, the error is printed and Swing keeps its previous
            // look and feel.
            System.out.println("An Exception occured: "+e); 
        }
    }

    /**
     * Both images load from the classpath; the selected icon is shown while the button is
     * selected.
     */
    public static void setupSwitch(AbstractButton button)
    {
        button.setIcon(new ImageIcon(UI.class.getResource("/text2barcode/img/switch_off.png")));
        button.setSelectedIcon(new ImageIcon(UI.class.getResource("/text2barcode/img/switch_on.png")));
    }    

    private static void print(String q) {
        //Obtener los valores por defecto del LAF actual
        UIDefaults uiDefaults = UIManager.getDefaults();

        //Iterar sobre todos los keys y valores
        for (Map.Entry<Object, Object> entry : uiDefaults.entrySet()) {
            Object key = entry.getKey();
            String name = key.toString();
            
            //Verificar si el key contiene el texto buscado
            if (name.contains(q)) 
            { 
                //Obtener el valor asociado al key
                Object value = entry.getValue();
                System.out.println(name + " => " + value);
            }
        }
    }

}
