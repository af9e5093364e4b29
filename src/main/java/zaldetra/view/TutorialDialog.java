/*
 * Shows the getting-started help as HTML, with a "do not show again" box and buttons that open the
 * online tutorial or close the dialog. When the window closes with the box ticked, recordarAyuda
 * is set to false in AppPref and saved. mostrarTutorial reads that flag before building the
 * dialog, so after the save it no longer opens the dialog.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;

/**
 * Pasos para empezar; se muestra mientras el usuario no pida ocultarlo.
 */
public class TutorialDialog extends BaseDialog {

    final JCheckBox chkNoMostrar = new JCheckBox(Lang.get("TutorialDialog.chkNoMostrar.text"));

    public TutorialDialog(Frame parent, boolean modal) {
        super(parent, modal, "TutorialDialog.title");
        JLabel lblTexto = new JLabel();
        SwingUtil.setTextHtml(lblTexto, Lang.get("TutorialDialog.texto"));
        JPanel panel = new JPanel(new MigLayout("insets 16 20 8 20, wrap 1"));
        panel.add(lblTexto);
        panel.add(chkNoMostrar, "gaptop 10");
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(botones(btn("TutorialDialog.btnVerTutorial.text", () -> Sys.openUrl(Conf.URL_TUTORIAL)),
                btn("cerrar", this::dispose)), BorderLayout.PAGE_END);
        // windowClosed fires once the dialog has been disposed, as the close button does, so the
        // checkbox is read only after the user has finished with it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                if (chkNoMostrar.isSelected()) {
                    AppPref pref = AppPref.get();
                    pref.recordarAyuda = false;
                    pref.guardar();
                }
            }
        });
        pack();
    }

    /**
     * Opens the dialog as a modal child of MainFrame.instance, and only while the saved preference
     * still asks for help.
     */
    public static void mostrarTutorial() {
        if (AppPref.get().recordarAyuda) {
            new TutorialDialog(MainFrame.instance, true).showDialog(MainFrame.instance);
        }
    }
}
