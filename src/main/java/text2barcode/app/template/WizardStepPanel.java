/*
 * Base for wizard step panels. The constructor builds a dark header whose title and description
 * come from Lang, keyed by the concrete subclass's simple name. It then leaves the white form
 * panel `content` in the center for subclasses to fill. Steps read the shared template through the
 * mediator's model.
 */
package text2barcode.app.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import text2barcode.app.commons.DialogMediator;
import text2barcode.utils.Lang;

/**
 * Wizard step with the dark header (keys X.lblTitle.text, X.lblDesc.text) and a white form below.
 */
abstract class WizardStepPanel extends JPanel implements DialogMediator.Colleague {

    final DialogMediator mediator;
    /**
     * The form has two columns, right-aligned labels and growing fields, with 10 px between rows.
     */
    final JPanel content = new JPanel(new MigLayout("insets 50 50 20 50, fillx", "[right][grow,fill]", "[]10"));

    WizardStepPanel(DialogMediator mediator) {
        super(new BorderLayout());
        this.mediator = mediator;
        // `getClass()` returns the runtime subclass, so each step reads its own text keys.
        String name = getClass().getSimpleName();
        JPanel top = new JPanel(new MigLayout("insets 14, wrap", "[grow]"));
        top.setBackground(new Color(35, 47, 52));
        top.add(label(Lang.get(name + ".lblTitle.text"), Font.BOLD, 18));
        top.add(label(Lang.get(name + ".lblDesc.text"), Font.PLAIN, 16), "gapleft 16");
        add(top, BorderLayout.PAGE_START);
        content.setBackground(Color.WHITE);
        add(content, BorderLayout.CENTER);
    }

    T2bTemplate model() {
        // The cast assumes the mediator's model is a `T2bTemplate`; any other model throws
        // `ClassCastException`.
        return (T2bTemplate) mediator.getModel();
    }

    boolean isCsvService() {
        T2bTemplate model = model();
        // True only when the service is a file scan and it prints in CSV mode.
        return model.serviceType == T2bTemplate.ServiceType.fileScan && model.filePrintMode == T2bTemplate.FilePrintMode.CSV;
    }

    private static JLabel label(String text, int style, int size) {
        JLabel lbl = new JLabel(text);
        lbl.setFont(new Font("Segoe UI", style, size));
        lbl.setForeground(new Color(204, 204, 204));
        return lbl;
    }
}
