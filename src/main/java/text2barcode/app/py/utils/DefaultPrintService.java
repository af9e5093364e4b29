/*
 * Gives print handlers three operations: send a job to printers described by property maps, pause
 * with a yes/no dialog that can stop the run, and turn an image into a standalone ZPL label. The
 * map-based convert_img_zpl fills in defaults and delegates to the private overload, which
 * rotates, resizes, optionally dithers and wraps the image between ^XA and ^XZ. A cancel listener
 * set before pause decides whether a NO answer cancels through the listener or throws.
 */
package text2barcode.app.py.utils;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageFactory;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import juno.util.Maps;

import text2barcode.app.template.T2bTemplate;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.printer.PrinterSocketFactory;
import text2barcode.utils.Log;

public class DefaultPrintService implements PrintService
{
    public interface PrintCancelListener {
        void cancel();
    }
    
    /**
     * Null by default, in which case pause reports a refusal by throwing instead of calling back.
     */
    private PrintCancelListener cancelListener;
    
    public void setCancelListener(PrintCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void send(String content, String charset, List<Map<String, Object>> printers) throws Exception 
    {
        Log.d("DefaultPrintService.send:\n\tcharset:" + charset + "\n\tprinters:" + printers);
        // Printer maps are turned into sockets, and the executor writes the content to them with
        // the given charset.
        List<PrinterSocket> sockets = PrinterSocketFactory.createSocketsFromPrinters(printers);
        LabelPrintExecutor executor = new LabelPrintExecutor(sockets);
        executor.execute(content, charset);
    }

    @Override
    public void pause(String message) throws InterruptedException
    {
        Log.d("DefaultPrintService.pause: " + message);
        int response = JOptionPane.showConfirmDialog(
                null,
                message + "\n\n¿Deseas continuar con el proceso?", 
                "Confirmar", 
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE
        );
        if (response == JOptionPane.YES_OPTION) {
            System.out.println("User selected YES");
        }
        else if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
            System.out.println("User selected NO");
            // Without a listener the refusal reaches the caller of pause as InterruptedException.
            if (cancelListener == null) {
                throw new InterruptedException("Process cancelled");
            }
            cancelListener.cancel();
        }
    }
    
    
    /*----------------------------------------------------------+
     | Method: Convertir imagen a ZPL                            |
     +-----------------------------------------------------------*/
    private String convert_img_zpl(String uri, int w, int h, int dpi, float angle, int imageFilterType) throws Exception
    {
        final PixelImage image = PixelImageFactory.fromURI(uri);
        PixelImage newImage;
        
        if (angle != 0) {
            newImage = image.rotate(angle);
        }
        else {
            newImage = image;
        }
        
        // Width 0 falls back to 72 mm; sizes are in millimetres and converted to printer dots at
        // the given dpi.
        final int maxWidth = (w == 0) ? Unit.MM.toDots(72f, dpi) : Unit.MM.toDots(w, dpi);
        // Height 0 keeps the aspect ratio of the possibly rotated image, e.g. a 400x200 px image
        // scaled to 576 dots wide gets 200*576/400 = 288 dots.
        final int maxHeight = (h == 0) ? newImage.getHeight() * maxWidth / newImage.getWidth() : Unit.MM.toDots(h, dpi);
        
        newImage = newImage.createResized(maxWidth, maxHeight);
        
        if (imageFilterType == T2bTemplate.ImageFilterType.DITHERED) {
            newImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }
        
        // Offsets center the image inside the label area and are 0 when the resized image already
        // fills it.
        final int xOffset = (maxWidth - newImage.getWidth()) / 2;
        final int yOffset = (maxHeight - newImage.getHeight()) / 2;
        final ZplImage graphics = new ZplHexImage(xOffset, yOffset, newImage);
        
        final StringBuilder label = new StringBuilder();
        label.append("^XA\n");
        // ^PW sets the print width and ^LL the label length in dots; each is written only when
        // positive.
        if (maxWidth > 0) {
            label.append("^PW").append(maxWidth).append("\n");
        }
        if (maxHeight > 0) {
            label.append("^LL").append(maxHeight).append("\n");
        }
        label.append(graphics.getZplCode());
        label.append("\n^XZ\n");

        return label.toString();
    }
    
    
    /*----------------------------------------------------------+
     | Method: Convertir imagen a ZPL                            |
     +-----------------------------------------------------------*/
    @Override
    public String convert_img_zpl(Map<String, Object> props) throws Exception 
    {
        Log.d("DefaultPrintService.convert_img_zpl:" + props);
        // Defaults are 102 mm wide, height 0 (derived from the aspect ratio), 200 dpi, no rotation
        // and dithering on; uri defaults to null.
        return convert_img_zpl(
            Maps.getString(props, "uri", null),
            Maps.getInt(props, "w", 102),
            Maps.getInt(props, "h", 0),
            Maps.getInt(props, "dpi", 200), 
            Maps.getFloat(props, "angle", 0f),
            Maps.getInt(props, "imageFilterType", T2bTemplate.ImageFilterType.DITHERED)
        );
    }
    
    /**
     * Manual check that converts a local sample file, rotated 90 degrees, to a 102x203 mm label
     * and prints the ZPL to standard output.
     */
    public static void main(String[] args) throws Exception 
    {
        DefaultPrintService service = new DefaultPrintService();
        Map<String, Object> props = Maps.of(
            "uri", "file://C:\\Users\\demo\\Downloads\\Imprimir GIF\\sample.gif.dat",
            "w", 102,
            "h", 203,
            "angle", 90
        );
        String zpl = service.convert_img_zpl(props);
        
        System.out.println(zpl);
    }
    
}
