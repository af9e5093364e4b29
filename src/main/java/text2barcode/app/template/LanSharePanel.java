/*
 * Read-only wizard step for LAN share services that shows this computer's primary IP address and
 * the app's web print port. Commit copies that port from AppData into the model's listenPort, so
 * the service takes whatever port is set when it is committed.
 */
package text2barcode.app.template;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import text2barcode.app.commons.DialogMediator;
import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.NetUtil;

/**
 * Tells where a LAN share service receives its jobs: this computer's LAN IP and the web print port.
 */
public class LanSharePanel extends WizardStepPanel {

    private final JTextField txtListenIp = new JTextField();
    private final JTextField txtListenPort = new JTextField();

    public LanSharePanel(DialogMediator mediator) {
        super(mediator);
        txtListenIp.setEditable(false);
        txtListenPort.setEditable(false);
        content.add(new JLabel(Lang.get("LanSharePanel.lblListenIp.text")));
        content.add(txtListenIp, "wrap");
        content.add(new JLabel(Lang.get("LanSharePanel.lblListenPort.text")));
        content.add(txtListenPort, "wrap");
        content.add(new JLabel(Lang.get("LanSharePanel.lblHint.text")), "skip, wrap");
    }

    @Override
    public JComponent reloadColleague() {
        // Both values are read again on every reload, so a changed address or port appears the
        // next time the step is shown.
        txtListenIp.setText(NetUtil.getPrimaryIpAddress());
        txtListenPort.setText(String.valueOf(AppData.get().webPrintPort));
        return this;
    }

    @Override
    public void commitColleague() {
        model().listenPort = AppData.get().webPrintPort;
    }

    @Override
    public boolean isValidateColleague() {
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        // Shown only for lanShare services.
        return model().serviceType == T2bTemplate.ServiceType.lanShare;
    }
}
