/*
 * Makes a window follow the mouse. A press stores the pointer's offset from the window's top-left
 * corner, and each drag places the window at the pointer minus that offset. setup registers one
 * instance for both press and motion events on a component.
 */
package text2barcode.app.commons;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Moves an undecorated window when the user drags one of its components.
 */
public class WindowDragListener extends MouseAdapter {

    private final Window window;
    private Point start;

    public WindowDragListener(Window window) {
        this.window = window;
    }

    public void setup(JComponent c) {
        c.addMouseListener(this);
        c.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        start = e.getLocationOnScreen();
        // Pointer at (500, 300) with the window at (400, 250) stores (100, 50). A drag to (520,
        // 310) then moves the window to (420, 260).
        start.translate(-window.getX(), -window.getY());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Drags that arrive before any press are ignored.
        if (start != null) {
            Point p = e.getLocationOnScreen();
            window.setLocation(p.x - start.x, p.y - start.y);
        }
    }
}
