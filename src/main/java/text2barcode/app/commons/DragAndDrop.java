/*
 * Handles drops of files or text onto a component. drop accepts move, copy or link actions and
 * reads the transferable as a file list first and as text second. It then hands the data to
 * dropFiles or dropString, whose default bodies do nothing until a subclass overrides them or
 * dropFile.
 */
package text2barcode.app.commons;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import text2barcode.utils.SwingUtil;

public class DragAndDrop extends DropTargetAdapter {

	/**
	 * Accepts a dropped file list or text and passes it to dropFiles or dropString.
	 * 
	 * @param evento the drop event
	 */
	public void drop(DropTargetDropEvent evento) {
		try {

			// Drops with any other action get neither acceptDrop nor dropComplete.
			if (evento.getDropAction() == DnDConstants.ACTION_MOVE
					|| evento.getDropAction() == DnDConstants.ACTION_COPY
					|| evento.getDropAction() == DnDConstants.ACTION_LINK) {

				evento.acceptDrop(evento.getDropAction());

				Transferable transferable = evento.getTransferable();

				// A file list wins over text when both are offered.
				if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

					List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);

					dropFiles(files);

				} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    // drop text
                    String text = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                    dropString(text);
                }

				evento.dropComplete(true);
			}
		} catch (Exception e) {
			// Any failure, such as an I/O error reading the data, reports the drop as unsuccessful
			// before the error is shown over the drop target's component.
			evento.dropComplete(false);
			SwingUtil.showError(evento.getDropTargetContext().getComponent(), e);
		}
	}

	public void dropFiles(List<File> files) {
		for (File file : files) {
			dropFile(file);
		}
	}
	
	public void dropFile(File file) { }
	
	public void dropString(String str) { }

}
