/*
 * Common base for the dialogs. Subclasses build their content with the lbl, btn, botones and
 * spinner helpers, and signal success through aceptar, which showDialog reports as its return
 * value.
 */
package zaldetra.view;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import zaldetra.lang.Lang;

/**
 * Base de los dialogos modales: resultado, botones y etiquetas del bundle.
 */
abstract class BaseDialog extends JDialog {

    /**
     * Reset to false each time the dialog is shown and set to true only by aceptar. Closing any
     * other way leaves it false.
     */
    boolean resultOk;

    BaseDialog(Frame parent, boolean modal, String titulo) {
        super(parent, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(Lang.get(titulo));
    }

    public boolean showDialog(Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        // For a modal dialog, setVisible blocks until dispose, so resultOk reflects how the dialog
        // was closed.
        setVisible(true);
        return resultOk;
    }

    void aceptar() {
        resultOk = true;
        dispose();
    }

    static JLabel lbl(String key) {
        return new JLabel(Lang.get(key));
    }

    static JButton btn(String key, Runnable accion) {
        JButton b = new JButton(Lang.get(key));
        // Wraps the Runnable so actions can be passed as method references that ignore the
        // ActionEvent.
        b.addActionListener(e -> accion.run());
        return b;
    }

    static JPanel botones(JButton... botones) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : botones) {
            panel.add(b);
        }
        return panel;
    }

    static JSpinner spinner(double min, double max, double paso) {
        // The initial value is min. Values are Doubles, shown with at most two decimals: 2.5 shows
        // as "2.5" and 3.0 as "3".
        JSpinner sp = new JSpinner(new SpinnerNumberModel(min, min, max, paso));
        sp.setEditor(new JSpinner.NumberEditor(sp, "0.##"));
        return sp;
    }

    static float valor(JSpinner sp) {
        return ((Number) sp.getValue()).floatValue();
    }
}
