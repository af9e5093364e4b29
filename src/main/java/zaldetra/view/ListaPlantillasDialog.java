/*
 * Base of the template import and export dialogs. It has a checkable list fed by setPlantillas, a
 * select-all box, and an action button whose click passes the checked templates to the subclass's
 * procesar. Subclasses may add controls to panelTop. The dialog closes with a positive result only
 * when procesar returns true; a false result or an exception leaves it open.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import zaldetra.components.ListModelCheck;
import zaldetra.lang.Lang;
import zaldetra.model.PdfTemplate;
import zaldetra.utils.SwingUtil;

/**
 * Lista de plantillas con casillas, base de exportar e importar.
 */
abstract class ListaPlantillasDialog extends BaseDialog {

    /**
     * Holds the templates and their checked state; setup binds it to listView.
     */
    final ListModelCheck<PdfTemplate> listModel = new ListModelCheck<>();
    final JList<PdfTemplate> listView = new JList<>();
    /**
     * Empty here and filled by subclasses. Its first column grows and the second keeps its
     * preferred size.
     */
    final JPanel panelTop = new JPanel(new MigLayout("insets 8 8 0 8", "[grow,fill][]"));
    final JCheckBox checkAll = new JCheckBox(Lang.get("ListaPlantillasDialog.checkAll.text"));

    ListaPlantillasDialog(Frame parent, boolean modal, String titulo, String accion) {
        super(parent, modal, titulo);
        listModel.setup(listView);
        // Checks or unchecks every item currently in the model.
        checkAll.addActionListener(e -> listModel.checkAll(checkAll.isSelected()));
        JPanel panelSur = new JPanel(new BorderLayout());
        panelSur.add(checkAll, BorderLayout.CENTER);
        panelSur.add(botones(btn(accion, this::btnAccionActionPerformed), btn("cancelar", this::dispose)), BorderLayout.LINE_END);
        JPanel panelLista = new JPanel(new MigLayout("fill"));
        panelLista.add(new JScrollPane(listView), "grow");
        getContentPane().add(panelTop, BorderLayout.PAGE_START);
        getContentPane().add(panelLista, BorderLayout.CENTER);
        getContentPane().add(panelSur, BorderLayout.PAGE_END);
        setSize(600, 480);
    }

    void setPlantillas(List<PdfTemplate> plantillas) {
        // Clears the items, the checks and the select-all box before refilling, so a new list
        // never inherits marks from the previous one.
        listModel.clear();
        listModel.clearChecks();
        checkAll.setSelected(false);
        SwingUtil.fill(plantillas, listModel);
    }

    /**
     * @return true si termino y el dialogo se cierra
     */
    abstract boolean procesar(List<PdfTemplate> seleccion) throws Exception;

    private void btnAccionActionPerformed() {
        List<PdfTemplate> seleccion = listModel.getObjectsSelected();
        // With nothing checked, the click is ignored without a message.
        if (seleccion.isEmpty()) {
            return;
        }
        try {
            // true means the work is done: aceptar records success and closes. An exception shows
            // the error and keeps the selection for another try.
            if (procesar(seleccion)) {
                aceptar();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }
}
