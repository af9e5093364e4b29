/*
 * Edits the position and size of a PDNodeView. setModel copies the node's millimetre values into
 * four spinners, and accept writes the spinner values back to the same node and closes with a
 * positive result. Cancel leaves the node unchanged. setModel must be called before the dialog is
 * accepted, because accept writes to model.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import net.miginfocom.swing.MigLayout;

import zaldetra.components.PDNodeView;

/**
 * Posicion y tamano en mm de un corte o una imagen.
 */
public class NodeDialog extends BaseDialog {

    PDNodeView model;

    /**
     * Position may go negative down to -9999. Width and height start at 1. All four step by 0.5.
     */
    final JSpinner spX = spinner(-9999, 9999, 0.5);
    final JSpinner spY = spinner(-9999, 9999, 0.5);
    final JSpinner spAncho = spinner(1, 9999, 0.5);
    final JSpinner spAlto = spinner(1, 9999, 0.5);
    final JButton btnAceptar = btn("aceptar", this::btnAceptarActionPerformed);

    public NodeDialog(Frame parent, boolean modal) {
        super(parent, modal, "NodeDialog.title");
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][100!]"));
        panel.add(lbl("NodeDialog.x"));
        panel.add(spX);
        panel.add(lbl("NodeDialog.y"));
        panel.add(spY);
        panel.add(lbl("NodeDialog.ancho"));
        panel.add(spAncho);
        panel.add(lbl("NodeDialog.alto"));
        panel.add(spAlto);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(botones(btnAceptar, btn("cancelar", this::dispose)), BorderLayout.PAGE_END);
        pack();
    }

    public void setModel(PDNodeView node) {
        model = node;
        // Cast to double so the value matches the Double bounds the spinner model compares it
        // against when stepping.
        spX.setValue((double) node.getXMM());
        spY.setValue((double) node.getYMM());
        spAncho.setValue((double) node.getWidthMM());
        spAlto.setValue((double) node.getHeightMM());
    }

    private void btnAceptarActionPerformed() {
        // valor converts each value to float. Nothing reaches the node until this accept.
        model.setXmm(valor(spX));
        model.setYMM(valor(spY));
        model.setWidthMM(valor(spAncho));
        model.setHeightMM(valor(spAlto));
        aceptar();
    }
}
