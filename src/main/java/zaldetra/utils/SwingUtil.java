/*
 * Static helpers for Swing interfaces: installing the FlatLaf IntelliJ look and feel, building
 * file and directory choosers, copying between collections and list or combo models, building text
 * and error dialogs, copying table models to the clipboard as tab-separated text, finding a
 * component under a point, and loading image resources. Call init before creating components so
 * they use the installed look and feel. sysChooser switches the global look and feel while a
 * chooser builds its UI, then puts the previous one back. Errors shown by showError are also
 * written to Log.
 */
package zaldetra.utils;

import com.formdev.flatlaf.FlatIntelliJLaf;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

/**
 * Funcionalidad para usar las interfaces gráficas.
 *
 */
public class SwingUtil {

	public static final String DEFAULT_LOOK_AND_FEEL = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
	/**
	 * This is resolved once when the class loads, so it names the platform's native look and feel,
	 * whatever init installs later.
	 */
	public static final String FILE_CHOOSER_LOOK_AND_FEEL = UIManager
			.getSystemLookAndFeelClassName();

	public static void init() {
		// Tooltips stay on screen for 8000 ms before they close.
		ToolTipManager.sharedInstance().setDismissDelay(8000);
		FlatIntelliJLaf laf = new FlatIntelliJLaf();
		setLookAndFeel(laf);
	}

	/**
	 * A failure is printed to standard output and not thrown.
	 */
	public static void setLookAndFeel(LookAndFeel lookAndFeel) {
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			System.out.println("An Exception occured: " + e);
		}
	}

	public static void setLookAndFeel(String lookAndFeel) {
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (Exception e) {
			System.out.println("An Exception occured: " + e);
		}
	}

	public static JFileChooser sysChooser(String currentDirectoryPath) {
		JFileChooser chooser = new JFileChooser(currentDirectoryPath) {

			// JFileChooser calls updateUI while it is constructed and again on later UI changes.
			// The override makes the system look and feel global just long enough for
			// super.updateUI to build system-styled delegates.
			@Override public void updateUI() {
				// Construir la UI con el look and feel del sistema y luego restaurar el anterior
				LookAndFeel old = UIManager.getLookAndFeel();
				try {
					UIManager.setLookAndFeel(FILE_CHOOSER_LOOK_AND_FEEL);
				} catch (Throwable ex) {
					// If the switch fails, old is cleared, so the restore below is skipped and the
					// chooser is built with the current look and feel.
					old = null;
				}

				super.updateUI();

				if (old != null) {
					// The background is read while the system look and feel is still active, so
					// the chooser keeps that color after the restore.
					Color background = UIManager.getColor("Label.background");
					setBackground(background);
					setOpaque(true);

					// Putting the previous look and feel back keeps components created later on
					// the application's own look and feel.
					setLookAndFeel(old);
				}
			}
		};
		chooser.setPreferredSize(new Dimension(650, 450));
		return chooser;
	}

	public static JFileChooser chooser(final String currentDirectoryPath) {
		JFileChooser chooser = new JFileChooser(currentDirectoryPath);
		chooser.setPreferredSize(new Dimension(650, 550));
		return chooser;
	}

	/**
	 * Returns the chosen directory, or null on cancel or on an empty selection. On macOS it uses
	 * the native FileDialog in folder mode; elsewhere it uses a directories-only JFileChooser.
	 */
	public static File chooserDirectory(final Dialog parent,
			final String path) {

		// On Mac, use java.awt.FileDialog as it supports selecting
		// directories.
		if (SystemUtils.IS_OS_MAC) {
			// This property makes the macOS FileDialog pick folders instead of files. It applies
			// to the whole process and stays set after the dialog closes.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			FileDialog dialog = new FileDialog(parent,
					"Choose destination", FileDialog.LOAD);
			dialog.setDirectory(path);
			// The dialog is modal, so setVisible blocks until it closes and the selection can be
			// read right after.
			dialog.setVisible(true);

			String name = dialog.getFile();
			String dir = dialog.getDirectory();
			// A null file name or directory means the user cancelled.
			if (name == null || dir == null)
				return null;

			return new File(dialog.getDirectory(), dialog.getFile());
		}

		JFileChooser chooser = chooser(path);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Choose destination");
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;

		File dir = chooser.getSelectedFile();
		if (dir == null)
			return null;

		// An absolute path that is blank after trimming counts as no selection.
		if (dir.getAbsolutePath().trim().length() == 0)
			return null;

		return dir;
	}

	public static <T> DefaultListModel<T> listModelOf(final Collection<T> list) {
		DefaultListModel<T> listModel = new DefaultListModel<>();
		for (T item : list)
			listModel.addElement(item);
		return listModel;
	}

	public static <T> DefaultListModel<T> listModelOf(T... array) {
		DefaultListModel<T> listModel = new DefaultListModel<>();
		for (T item : array)
			listModel.addElement(item);
		return listModel;
	}

	/**
	 * Walks the whole component tree. Every component reached must be a java.awt.Container or the
	 * cast throws; every JComponent is one.
	 */
	public static void enable(final Component container, final boolean enable) {
		container.setEnabled(enable);
		Component[] components = ((Container) container).getComponents();
		for (Component component : components)
			enable(component, enable);
	}

	/**
	 * Appends in the collection's iteration order without clearing to first, so calling it twice
	 * puts each entry in twice.
	 */
	public static <V> void fill(final Collection<V> from,
			final DefaultComboBoxModel to) {
		for (V v : from)
			to.addElement(v);
	}

	public static <V> void fill(final Collection<V> from,
			final DefaultListModel to) {
		for (V v : from)
			to.addElement(v);
	}

	public static <V> void fill(final DefaultComboBoxModel<V> from,
			final List<V> to) {
		for (int i = 0; i < from.getSize(); i++) {
			V v = from.getElementAt(i);
			to.add(v);
		}
	}

	public static <V> void fill(final DefaultListModel<V> from,
			final List<V> to) {
		for (int i = 0; i < from.getSize(); i++) {

			V v = from.getElementAt(i);
			to.add(v);
		}
	}

	/**
	 * Copies the elements in model order into a new list; because the model is a raw type, V is
	 * unchecked.
	 */
	public static <V> List<V> asList(final DefaultComboBoxModel dlm) {
		List<V> list = new ArrayList<>(dlm.getSize());
		fill(dlm, list);
		return list;
	}

	public static <V> List<V> asList(final DefaultListModel dlm) {
		List<V> list = new ArrayList<>(dlm.getSize());
		fill(dlm, list);
		return list;
	}

	/**
	 * Only builds the dialog, without showing it or selecting the text; the caller must call
	 * setVisible.
	 */
	public static JDialog showTextDialog(final String titulo,
			final String texto) {
		return createTextDialog(titulo, texto, false);
	}

	public static JDialog createTextDialog(final String titulo, final String texto,
			final boolean selectAll) {
		JTextArea area = new JTextArea();
		area.setTabSize(2);
		area.setText(texto);
		area.setCaretPosition(0);
		if (selectAll)
			area.selectAll();

		JScrollPane jsp = new JScrollPane();
		jsp.setViewportView(area);

		// A CardLayout holding a single card makes the scroll pane fill the whole panel.
		JPanel panel = new JPanel(new CardLayout());
		panel.add(jsp);

		// The dialog has no owner, is modeless and is sized 600x500.
		JDialog dialog = new JDialog();
		dialog.setSize(600, 500);
		dialog.setContentPane(panel);
		dialog.setTitle(titulo);

		return dialog;
	}

	public static void setTextHtml(final JLabel lbl, final String text) {
		lbl.setText(Strings.concat("<html>", text, "</html>"));
	}

	public static void showError(final Component v, final Exception e) {
		String msg = e.getMessage();
		// When the exception has no message, its canonical class name is shown instead, so the
		// user still sees what failed.
		if (Strings.isEmpty(msg)) {
			JOptionPane.showMessageDialog(v, e.getClass()
					.getCanonicalName(), "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(v, e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		// Logged only after the modal message dialog is closed, because showMessageDialog blocks.
		Log.e(e);
	}

	public static void showMessage(final Component v, final String msg) {
		JOptionPane.showMessageDialog(v, msg);
	}

	public static void copyToClipboard(final String str) {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection ss = new StringSelection(str);
		// The selection also acts as the clipboard owner.
		cb.setContents(ss, ss);
	}

	public static void copy(final AbstractTableModel model) {
		copy(model, false);
	}

	public static void copy(final AbstractTableModel model, final boolean header) {
		String str = toString(model, header);
		copyToClipboard(str);
	}

	/**
	 * Cells are separated by tabs and rows by newlines, with no newline after the last row. Cell
	 * values go through StringBuilder.append(Object), so null cells appear as "null". With a
	 * header and two rows of two columns, the result is "A\tB\n1\t2\n3\t4".
	 */
	public static String toString(final AbstractTableModel model, final boolean header) {
		StringBuilder sb = new StringBuilder();

		// The header line always ends with a newline, even when the table has no rows.
		if (header) {
			for (int col = 0; col < model.getColumnCount(); col++) {
				if (col > 0) sb.append("\t");

				String column = model.getColumnName(col);
				sb.append(column);
			}

			sb.append("\n");
		}

		for (int row = 0; row < model.getRowCount(); row++) {
			if (row > 0) sb.append("\n");
			for (int col = 0; col < model.getColumnCount(); col++) {
				if (col > 0) sb.append("\t");
				Object value = model.getValueAt(row, col);
				sb.append(value);
			}
		}

		return sb.toString();
	}

	/**
	 * Solo confirma el valor en el editor para actualizar el componente.
	 */
	public static void commitEdit(JSpinner... spinners) {
		for (JSpinner spinner : spinners) {
			try {
				// commitEdit parses the editor text into the spinner's value. A ParseException on
				// invalid text is ignored, so the spinner keeps its previous value.
				spinner.commitEdit();
			} catch (Exception e) {
				// ignorar
			}
		}
	}

	/**
	 * Returns the first child, in container order, whose bounds contain p, with edges included.
	 * When recursive is true, a JPanel that is hit is searched instead, with p converted into its
	 * coordinates, and that result is returned, which may be null if none of the panel's children
	 * is hit.
	 */
	public static Component findComponentByPoint(final Container container,
			final Point p, final boolean recursive) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component it = container.getComponent(i);
			// Child bounds are relative to container, so p must be in container's coordinates. For
			// a child at x=10 with width 20, x values from 10 to 30 inclusive count as a hit.
			int x1 = it.getX(), x2 = it.getX() + it.getWidth();
			int y1 = it.getY(), y2 = it.getY() + it.getHeight();

			boolean sobre = (p.x >= x1 && p.x <= x2) && (p.y >= y1 && p.y <= y2);
			if (!sobre)
				continue;

			if (recursive && it instanceof JPanel) {
				JPanel panel = (JPanel) it;
				Point contextPoint = SwingUtilities.convertPoint(container, p, panel);
				return findComponentByPoint(panel, contextPoint, recursive);
			}

			return it;
		}
		return null;
	}

	public static void frameFocus(final JFrame frame) {
		frame.setVisible(true);
		
		int state = frame.getExtendedState();
        // Clearing only the ICONIFIED bit restores a minimized frame and keeps any maximized bits.
        state &= ~JFrame.ICONIFIED;
		frame.setExtendedState(state);
		
        // Turning always-on-top on and then off pushes the frame above other windows and then lets
        // it go back to normal stacking.
        frame.setAlwaysOnTop(true);
        frame.toFront();
        frame.requestFocus();
        frame.setAlwaysOnTop(false);
        
	}

	public static ImageIcon imageIcon(final String path) {
		// getResource resolves path relative to this class's package unless it starts with "/".
		return new ImageIcon(SwingUtil.class.getResource(path));
	}

	public static Image image(final String path) {
		ImageIcon imageIcon = imageIcon(path);
		return imageIcon == null ? null : imageIcon.getImage();
	}

	public static Cursor newImgCursor(final String path,
			final String name) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// The cursor's hotspot is the top-left pixel of the image.
		return toolkit.createCustomCursor(image(path),
				new Point(0, 0), name);
	}

	public static Cursor newImgCursor(final String path) {
		// Gives the cursor a name based on the current time in milliseconds.
		return newImgCursor(path, "img" + System.currentTimeMillis());
	}
}
