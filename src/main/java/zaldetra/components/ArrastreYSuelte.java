/*
 * Accepts dropped file lists or text and passes them to hooks that a subclass overrides: dropFile
 * once per file and dropString for text, both empty here.
 */
package zaldetra.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class ArrastreYSuelte extends DropTargetAdapter {

    @Override
    public void drop(DropTargetDropEvent evento) {
        try {
            // Only move, copy and link drops are accepted; other actions are left untouched.
            if (evento.getDropAction() == DnDConstants.ACTION_MOVE || evento.getDropAction() == DnDConstants.ACTION_COPY || evento.getDropAction() == DnDConstants.ACTION_LINK) {
                evento.acceptDrop(evento.getDropAction());
                Transferable transferable = evento.getTransferable();
                // When both a file list and text are offered, the file list wins.
                if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dropFiles((List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor));
                } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    dropString((String) transferable.getTransferData(DataFlavor.stringFlavor));
                }
                evento.dropComplete(true);
            }
        } catch (Exception ex) {
            // Any exception, including one thrown from an overriding hook, reports the drop as
            // failed.
            evento.dropComplete(false);
        }
    }

    public void dropFiles(List<File> list) {
        for (File file : list) {
            dropFile(file);
        }
    }

    public void dropFile(File file) {
    }

    public void dropString(String str) {
    }

}
