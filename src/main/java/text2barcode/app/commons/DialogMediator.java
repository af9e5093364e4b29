package text2barcode.app.commons;

import javax.swing.JComponent;

/**
 * This interface defines the contract for a mediator in a dialog. A mediator is responsible
 * for managing the interactions between different parts of a dialog, including loading data into
 * a form, modifying it, validating inputs, and committing changes.
 * It ensures that the interactions between various components of the dialog are coordinated in one 
 * central location, with each visible modifier (such as a component or widget) implementing its logic.
 *
 * @param <V> The type of model that the mediator will manage.
 */
public interface DialogMediator<V> {
    
    /**
     * Sets an error message for a specific JComponent.
     * 
     * @param comp The component that should display the error.
     * @param message The error message associated with the component.
     */
    void setError(JComponent comp, String message);
    
    /**
     * Clears all existing errors.
     */
    void clearErrors();
    
    /**
     * @return The model.
     */
    V getModel();
    
    /**
     * Commits the mediated components to the model. The definition of this "commit"
     * can vary depending on the type of component.
     */
    void commitModel();
    
    /**
     * The Colleague interface defines the contract for each individual component
     * that participates in the mediation process. Each component that implements
     * this interface is responsible for loading data, moderating its state,
     * validating its data, and committing changes to the model.
     * 
     * @param <V> The type of information managed by the colleague.
     */
    public interface Colleague<V> {

        /**
         * Reloads the colleague.
         *
         * @return The component of the colleague.
         */
        JComponent reloadColleague();

        /**
         * Commits mediated components to the model.
         * 
         * In this method, the colleague updates the mediator's model
         * with the changes made within the dialog.
         */
        void commitColleague();

        /**
         * Validates the data entered into the colleague.
         * 
         * This method checks whether the data in the dialog is valid. It returns `true`
         * if the data is valid and `false` if not. Validation logic can vary depending on
         * the type of colleague (e.g., validating input fields in a form).
         * 
         * @return `true` if the data is valid, otherwise `false`.
         */
        boolean isValidateColleague();

        boolean isColleagueVisible();
    }
    

   
}
