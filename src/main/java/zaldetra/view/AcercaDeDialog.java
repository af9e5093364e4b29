/*
 * Shows the license state and lets the user activate a license key, deactivate it, or start a
 * trial. mostrarEstado computes the visible state from KeyGen, the stored AppPref values and Demo;
 * it runs when the window opens and again after a trial attempt. Activation and deactivation go to
 * PaymentsApi asynchronously. Each success callback updates KeyGen and closes through aceptar, so
 * showDialog returns true. Errors leave the dialog open with the button enabled again.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import juno.concurrent.Dispatcher;
import juno.util.Dates;
import juno.util.Strings;

import net.miginfocom.swing.MigLayout;

import org.json.JSONObject;

import zaldetra.api.PaymentsApi;
import zaldetra.components.ErrorProvider;
import zaldetra.config.Conf;
import zaldetra.lang.Lang;
import zaldetra.storage.AppPref;
import zaldetra.storage.Demo;
import zaldetra.utils.KeyGen;
import zaldetra.utils.SwingUtil;
import zaldetra.utils.Sys;

/**
 * Acerca de y licencia: estado, id del equipo, activar, desactivar y prueba de 7 dias.
 */
public class AcercaDeDialog extends BaseDialog {

    /**
     * Instances obtained once per dialog. pref supplies the device id, stored key, activation code
     * and email that fill the fields.
     */
    final KeyGen keyGen = KeyGen.get();
    final AppPref pref = AppPref.get();
    /**
     * Marks invalid fields in activar; it is cleared at the start of each attempt.
     */
    final ErrorProvider errorProvider = new ErrorProvider();

    final JLabel lblEstado = new JLabel();
    final JLabel lblVigencia = new JLabel();
    final JTextField txtID = new JTextField();
    final JTextField txtLicencia = new JTextField(26);
    final JTextField txtCorreo = new JTextField(26);
    final JCheckBox chkPromociones = new JCheckBox(Lang.get("AcercaDeDialog.chkPromociones.text"));
    /**
     * Only opens the payment page in the browser; it changes no state here.
     */
    final JButton btnPro = btn("AcercaDeDialog.btnPro.text", () -> Sys.openUrl(Conf.URL_PAY));
    final JButton btnActivar = btn("AcercaDeDialog.btnActivar.text", this::activar);
    final JButton btnDesactivar = btn("AcercaDeDialog.btnDesactivar.text", this::desactivar);
    final JButton btnPrueba = btn("AcercaDeDialog.btnPrueba.text", this::probar);

    public AcercaDeDialog(Frame parent, boolean modal) {
        super(parent, modal, "AcercaDeDialog.title");
        JLabel lblApp = new JLabel(Conf.APP_NAME, SwingUtil.imageIcon("/zaldetra/img/pdf_64.png"), JLabel.LEFT);
        lblApp.setFont(lblApp.getFont().deriveFont(Font.BOLD, 30f));
        lblApp.setForeground(Color.WHITE);
        lblApp.setIconTextGap(12);
        JPanel header = new JPanel(new MigLayout("insets 14 20 14 20"));
        header.setBackground(new Color(35, 47, 52));
        header.add(lblApp);

        lblEstado.setFont(lblEstado.getFont().deriveFont(Font.BOLD, 14f));
        txtID.setEditable(false);
        txtID.setBorder(null);
        JPanel panel = new JPanel(new MigLayout("insets 20 25 10 25, wrap 2", "[][grow,fill]"));
        panel.add(lbl("AcercaDeDialog.licencia"));
        panel.add(lblEstado);
        panel.add(lbl("AcercaDeDialog.vigencia"));
        panel.add(lblVigencia);
        panel.add(lbl("AcercaDeDialog.id"));
        panel.add(txtID);
        panel.add(lbl("AcercaDeDialog.version"));
        panel.add(new JLabel(Conf.APP_VERSION));
        panel.add(new JSeparator(), "span 2, gaptop 8");
        panel.add(btnPro, "skip, growx 0");
        panel.add(lbl("AcercaDeDialog.licenciaClave"));
        panel.add(txtLicencia);
        panel.add(lbl("AcercaDeDialog.correo"));
        panel.add(txtCorreo);
        panel.add(chkPromociones, "skip");
        panel.add(btnDesactivar, "skip, split 2, right, growx 0");
        panel.add(btnActivar, "growx 0");

        JPanel sur = new JPanel(new BorderLayout());
        sur.add(botones(btnPrueba), BorderLayout.LINE_START);
        sur.add(botones(btn("cerrar", this::dispose)), BorderLayout.LINE_END);
        getContentPane().add(header, BorderLayout.PAGE_START);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(sur, BorderLayout.PAGE_END);
        // The state is filled in on windowOpened rather than in the constructor. probar calls
        // mostrarEstado again to refresh the same labels.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                mostrarEstado();
            }
        });
        pack();
    }

    public static void mostrarAcercaDe() {
        new AcercaDeDialog(MainFrame.instance, true).showDialog(MainFrame.instance);
    }

    private void mostrarEstado() {
        setTitle(Lang.get("AcercaDeDialog.title") + " " + Conf.APP_NAME);
        boolean activa = keyGen.llave_activa();
        Demo demo = Demo.get();
        // PRO is shown both for an active key and for an allowed trial. Only the vigencia label
        // tells them apart: it shows the end date, the days remaining, or "---".
        boolean prueba = activa || puedeProbar(demo);
        lblEstado.setText(prueba ? "PRO" : "FREE");
        lblEstado.setForeground(prueba ? Conf.PRO_COLOR : Conf.FREE_COLOR);
        if (activa) {
            lblVigencia.setText(Dates.dateFormat(pref.fecha_fin));
        } else if (prueba) {
            lblVigencia.setText(Lang.get("AcercaDeDialog.diasRestantes", demo.getDiasRestantes()));
        } else {
            lblVigencia.setText("---");
        }
        // With an active key the fields become read-only and only desactivar is offered. Otherwise
        // activation and purchase are shown, and the trial button appears only if no demo is
        // already running.
        txtLicencia.setEditable(!activa);
        txtCorreo.setEditable(!activa);
        chkPromociones.setVisible(!activa);
        btnActivar.setVisible(!activa);
        btnDesactivar.setVisible(activa);
        btnPro.setVisible(!activa);
        btnPrueba.setVisible(!activa && !demo.active_demo);
        txtID.setText(pref.deviceId);
        txtLicencia.setText(pref.codAct);
        txtCorreo.setText(pref.emailCli);
        // When a non-empty stored key is not accepted as active, the user sees keyGen.errors(),
        // which explains why the saved license failed.
        if (!activa && Strings.isNotEmpty(pref.key)) {
            JOptionPane.showMessageDialog(this, keyGen.errors());
        }
    }

    /**
     * Any exception from the demo check counts as no trial, so the dialog still opens and shows
     * FREE.
     */
    private static boolean puedeProbar(Demo demo) {
        try {
            return demo.puedeProbar();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The wait cursor and the disabled button block a second click while the request runs. Every
     * callback calls this with false before doing anything else.
     */
    private void espera(boolean espera, JButton btn) {
        setCursor(espera ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        btn.setEnabled(!espera);
    }

    private void activar() {
        errorProvider.clear();
        // A blank key is checked first, then the email. Either failure stops before any request
        // and leaves the error marker on its field.
        if (Strings.isBlank(txtLicencia.getText())) {
            errorProvider.setError(txtLicencia, Lang.get("codigo_incorrecto"));
            return;
        }
        if (errorProvider.notIsEmail(txtCorreo, Lang.get("AcercaDeDialog.correo.invalido"))) {
            return;
        }
        // The key is trimmed before it is sent and stored; the email is sent as typed.
        String licencia = txtLicencia.getText().trim(), correo = txtCorreo.getText();
        espera(true, btnActivar);
        PaymentsApi.get().activar(licencia, correo, chkPromociones.isSelected()).execute(result -> {
            espera(false, btnActivar);
            // A reply whose response flag is false or missing counts as a refusal: its message is
            // shown as a warning and nothing is stored.
            if (!result.optBoolean("response")) {
                JOptionPane.showMessageDialog(this, result.optString("message"), "Error", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // getString throws if expireAt is absent, and the value is parsed as yyyy-MM-dd.
            // optInt gives 0 when activaciones is missing.
            Date expireAt = Dates.parseDate(result.getString("expireAt"), "yyyy-MM-dd");
            keyGen.activate(licencia, correo, result.optInt("activaciones"), expireAt);
            JOptionPane.showMessageDialog(this, result.optString("message"));
            aceptar();
        }, error -> {
            espera(false, btnActivar);
            SwingUtil.showError(this, error);
        });
    }

    private void desactivar() {
        // Deactivation needs confirmation; any answer other than Yes, including closing the
        // prompt, cancels it.
        int opt = JOptionPane.showConfirmDialog(this, Lang.get("AcercaDeDialog.confirm.desactivacion.text"),
                Lang.get("confirmar"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }
        espera(true, btnDesactivar);
        // Sends the stored activation code, not the text field. Any reply that reaches this
        // callback deactivates the local key and shows the server's message.
        PaymentsApi.get().desactivar(pref.codAct).execute((JSONObject result) -> {
            espera(false, btnDesactivar);
            keyGen.deactivate();
            JOptionPane.showMessageDialog(this, result.optString("message"));
            aceptar();
        }, error -> {
            espera(false, btnDesactivar);
            SwingUtil.showError(this, error);
        });
    }

    private void probar() {
        Demo demo = Demo.get();
        espera(true, btnPrueba);
        // demo.probar is wrapped in a Dispatcher async task, and that task passes the same demo to
        // the success callback.
        Dispatcher.getInstance().newAsync(() -> {
            demo.probar();
            return demo;
        }).execute(d -> {
            espera(false, btnPrueba);
            // The labels are refreshed first. The dialog then closes only if the demo now reports
            // a positive fecha_fin; otherwise it stays open showing the refreshed state.
            mostrarEstado();
            if (d.fecha_fin > 0) {
                dispose();
            }
        }, error -> {
            espera(false, btnPrueba);
            SwingUtil.showError(this, error);
        });
    }
}
