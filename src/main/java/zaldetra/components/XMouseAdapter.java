package zaldetra.components;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Raton sobre nodos (cortes e imagenes): al presionar elige el nodo bajo el punto,
 * al arrastrar lo mueve (0) o cambia su tamaño (1); las esquinas superiores lo giran
 * a la derecha (2) o a la izquierda (3); al soltar termina.
 */
public abstract class XMouseAdapter extends MouseAdapter {

    /** Zona de las esquinas (iconos de 16 pt). */
    public static final int HANDLE = 16;

    public PDNodeView target;
    public final Point p1 = new Point(), p2 = new Point();
    public int typeEvt;

    public PDNodeView target() {
        return target;
    }

    public abstract PDNodeView componentWithThePoint(MouseEvent evt, Point p);

    @Override
    public void mousePressed(MouseEvent evt) {
        getPoint(p1, evt);
        if (SwingUtilities.isRightMouseButton(evt)) {
            mouseRightPressed(evt);
        } else if (SwingUtilities.isLeftMouseButton(evt)) {
            mouseLeftPressed(evt);
        }
    }

    public void mouseLeftPressed(MouseEvent evt) {
        target = componentWithThePoint(evt, p1);
        typeEvt = target == null ? 0 : getTypeEvt(target, p1);
        if (typeEvt == 2 || typeEvt == 3) {
            target.rotate(typeEvt == 2 ? 90 : -90);
        }
    }

    public void mouseRightPressed(MouseEvent evt) {
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (target == null) {
            return;
        }
        getPoint(p2, evt);
        int dx = p2.x - p1.x, dy = p2.y - p1.y;
        if (typeEvt == 1) {
            target.setWidth(target.getWidth() + dx);
            target.setHeight(target.getHeight() + dy);
        } else if (typeEvt == 0) {
            target.setX(target.getX() + dx);
            target.setY(target.getY() + dy);
        }
        p1.setLocation(p2);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        target = null;
        typeEvt = 0;
    }

    public void getPoint(Point p, MouseEvent evt) {
        p.setLocation(evt.getX(), evt.getY());
    }

    public boolean contains(PDNodeView node, Point p) {
        return p.x >= node.getX() && p.x <= node.getX() + node.getWidth()
                && p.y >= node.getY() && p.y <= node.getY() + node.getHeight();
    }

    /** 1 = cambiar tamaño (abajo derecha), 2 = girar derecha (arriba derecha), 3 = girar izquierda (arriba izquierda), 0 = mover. */
    public int getTypeEvt(PDNodeView node, Point p) {
        boolean right = p.x >= node.getX() + node.getWidth() - HANDLE;
        if (p.y >= node.getY() + node.getHeight() - HANDLE && right) {
            return 1;
        }
        if (p.y <= node.getY() + HANDLE) {
            if (right) {
                return 2;
            }
            if (p.x <= node.getX() + HANDLE) {
                return 3;
            }
        }
        return 0;
    }
}
