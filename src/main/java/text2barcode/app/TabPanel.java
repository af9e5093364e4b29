/*
 * Declares one no-argument, no-result update method that implementing classes must provide.
 */
package text2barcode.app;

public interface TabPanel {

    /**
     * Actualizar componentes
     */
    void updateComponent();
}
