/*
 * Edits the filters, opacity, stacking options and angle of a PdfImg, with a live preview.
 * setModel loads the controls from the image and makes a clone, vista. Each control change applies
 * the current settings to that clone and redraws it scaled into a 280 pixel square, so the real
 * image stays untouched until accept. Accept applies the same settings to the real image and
 * rotates it by the angle difference.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import zaldetra.lang.Lang;
import zaldetra.model.PdfImg;

/**
 * Filtros, opacidad, orden y angulo de una imagen, con vista previa.
 */
public class PdfImgDialog extends BaseDialog {

    /**
     * Side in pixels of the square preview area; preview images are scaled to fit inside it.
     */
    static final int VISTA = 280;

    /**
     * model is null while setModel loads the controls. actualizarVista checks this to skip
     * previews triggered by those loads.
     */
    PdfImg model, vista;

    /**
     * A combo index is the stored filter value plus one, so index 0, "none", stands for -1.
     */
    final JComboBox<String> cbFiltroImg = new JComboBox<>(new String[]{
        Lang.get("PdfImgDialog.ninguno"), Lang.get("PdfImgDialog.dither")});
    final JComboBox<String> cbFiltroColor = new JComboBox<>(new String[]{
        Lang.get("PdfImgDialog.ninguno"), Lang.get("PdfImgDialog.blancoYNegro"), Lang.get("PdfImgDialog.escalaGrises")});
    final JSlider slOpacidad = new JSlider(0, 100, 100);
    final JCheckBox chkOrdenInverso = new JCheckBox(Lang.get("PdfImgDialog.chkOrdenInverso.text"));
    final JCheckBox chkDetras = new JCheckBox(Lang.get("PdfImgDialog.chkDetras.text"));
    final JComboBox<String> cbAngulo = new JComboBox<>(new String[]{"0\u00b0", "90\u00b0", "180\u00b0", "270\u00b0"});
    final JLabel lblVista = new JLabel("", SwingConstants.CENTER);

    public PdfImgDialog(Frame parent, boolean modal) {
        super(parent, modal, "PdfImgDialog.title");
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]"));
        panel.add(lbl("PdfImgDialog.filtroImg"));
        panel.add(cbFiltroImg);
        panel.add(lbl("PdfImgDialog.filtroColor"));
        panel.add(cbFiltroColor);
        panel.add(chkOrdenInverso, "span 2");
        panel.add(lbl("PdfImgDialog.opacidad"));
        panel.add(slOpacidad);
        panel.add(lbl("PdfImgDialog.angulo"));
        panel.add(cbAngulo);
        panel.add(chkDetras, "span 2");
        lblVista.setOpaque(true);
        lblVista.setBackground(Color.WHITE);
        lblVista.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        panel.add(lblVista, "span 2, w " + VISTA + "!, h " + VISTA + "!");

        cbFiltroImg.addActionListener(e -> actualizarVista());
        cbFiltroColor.addActionListener(e -> actualizarVista());
        chkOrdenInverso.addActionListener(e -> actualizarVista());
        cbAngulo.addActionListener(e -> actualizarVista());
        slOpacidad.addChangeListener(e -> {
            // Redraws only when the drag ends, not at every intermediate value.
            if (!slOpacidad.getValueIsAdjusting()) {
                actualizarVista();
            }
        });

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(botones(btn("aceptar", this::btnAceptarActionPerformed),
                btn("cancelar", this::dispose)), BorderLayout.PAGE_END);
        pack();
    }

    public void setModel(PdfImg img) {
        // Clearing model first makes the listeners fired by the setters below return early.
        model = null;
        cbFiltroImg.setSelectedIndex(img.getFilterImg() + 1);
        cbFiltroColor.setSelectedIndex(img.getFilterColor() + 1);
        chkOrdenInverso.setSelected(img.isIsReverseOrder());
        // A negative opacity means none is set and shows as 100; otherwise 0.35 becomes 35.
        slOpacidad.setValue(img.getOpacity() < 0 ? 100 : Math.round(img.getOpacity() * 100));
        // Example: a stored angle of -90 normalises to 270, which is index 3.
        cbAngulo.setSelectedIndex(angulo(img.getAngle()) / 90);
        chkDetras.setSelected(img.behind);
        vista = img.clone();
        model = img;
        actualizarVista();
    }

    private static int angulo(int angle) {
        // Adding 360 brings negative remainders into 0..359: -90 % 360 is -90, and adding 360
        // gives 270.
        return (angle % 360 + 360) % 360;
    }

    private void aplicar(PdfImg img) {
        img.setFilterImg(cbFiltroImg.getSelectedIndex() - 1);
        img.setFilterColor(cbFiltroColor.getSelectedIndex() - 1);
        img.setIsReverseOrder(chkOrdenInverso.isSelected());
        // 100 is stored as -1, the same "no opacity" value that setModel reads back as 100; 35
        // becomes 0.35.
        img.setOpacity(slOpacidad.getValue() == 100 ? -1 : slOpacidad.getValue() / 100f);
        img.behind = chkDetras.isSelected();
    }

    private void actualizarVista() {
        if (model == null) {
            return;
        }
        aplicar(vista);
        // aplicar does not set the angle, so the preview sets it here; the real image is rotated
        // separately on accept.
        vista.setAngle(cbAngulo.getSelectedIndex() * 90);
        BufferedImage bi = vista.bufferedImage();
        // Scales to fit: a 560x140 image gives s = min(0.5, 2) = 0.5, so it shows at 280x70.
        // Math.max keeps each side at least 1 pixel for very thin images.
        double s = Math.min((double) VISTA / bi.getWidth(), (double) VISTA / bi.getHeight());
        lblVista.setIcon(new ImageIcon(bi.getScaledInstance(Math.max(1, (int) (bi.getWidth() * s)),
                Math.max(1, (int) (bi.getHeight() * s)), Image.SCALE_SMOOTH)));
    }

    private void btnAceptarActionPerformed() {
        aplicar(model);
        // Example: a stored angle of 450 normalises to 90, and choosing 270 gives a delta of 180.
        // Picking the same angle gives 0, so there is no rotation.
        int delta = cbAngulo.getSelectedIndex() * 90 - angulo(model.getAngle());
        if (delta != 0) {
            // gira tambien la caja de la imagen
            model.rotate(delta);
        }
        aceptar();
    }
}
