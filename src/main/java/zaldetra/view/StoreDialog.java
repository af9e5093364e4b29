/*
 * Dialog listing stores loaded from the portal when the window is first shown, each row drawn by a
 * StoreListCell. Clicks are passed to the child component under the pointer inside the re-rendered
 * cell, so the single shared renderer also handles clicks.
 */
package zaldetra.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.utils.SwingUtil;

/**
 * Tiendas de consumibles del portal segun la ubicacion.
 */
public class StoreDialog extends BaseDialog {

    static class Store {

        /**
         * The image URL is the response's base url plus the item's image path.
         */
        String imageUrl, pageUrl, phone, whatsapp, email;

        Store(JSONObject json, String url) throws JSONException {
            imageUrl = url + json.getString("image");
            pageUrl = json.getString("link");
            phone = json.getString("phone");
            whatsapp = json.getString("whatsapp");
            email = json.getString("email");
        }
    }

    final DefaultListModel<Store> listModel = new DefaultListModel<>();
    final JList<Store> listView = new JList<>(listModel);
    /**
     * One renderer instance paints every row and is laid out again for the clicked row in
     * listViewMousePressed.
     */
    final StoreListCell cell = new StoreListCell();

    public StoreDialog(Frame parent, boolean modal) {
        super(parent, modal, "StoreDialog.title");
        listView.setCellRenderer(cell);
        listView.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                listViewMousePressed(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent evt) {
                // Loading happens the first time the window is shown, not in the constructor.
                updateList();
            }
        });
        getContentPane().add(new JScrollPane(listView), BorderLayout.CENTER);
        getContentPane().add(botones(btn("cerrar", this::dispose)), BorderLayout.PAGE_END);
        setSize(908, 684);
    }

    private void listViewMousePressed(MouseEvent evt) {
        Point p = evt.getPoint();
        int index = listView.locationToIndex(p);
        // locationToIndex returns -1 for an empty list; clicks below the last row map to the last
        // row.
        if (index < 0) {
            return;
        }
        Store value = listModel.getElementAt(index);
        // The renderer is configured and sized for this row so its children get real bounds before
        // hit testing.
        Component c = cell.getListCellRendererComponent(listView, value, index, true, true);
        Rectangle r = listView.getCellBounds(index, index);
        c.setBounds(0, 0, r.width, r.height);
        c.doLayout();
        // Converts the point from list coordinates to coordinates inside the cell, e.g. y=130 in a
        // row starting at 100 becomes 30.
        p.y -= r.y;
        cell.mousePressed(value, SwingUtil.findComponentByPoint(cell, p, true));
    }

    private void updateList() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Cleared before the request, so a failed load leaves the list empty.
        listModel.clear();
        // Both callbacks restore the normal cursor; on success each element of message becomes a
        // Store using the response's base url.
        PortalApi.get().stores().execute(result -> {
            String url = result.getString("url");
            JSONArray message = result.getJSONArray("message");
            for (int i = 0; i < message.length(); i++) {
                listModel.addElement(new Store(message.getJSONObject(i), url));
            }
            setCursor(Cursor.getDefaultCursor());
        }, error -> {
            setCursor(Cursor.getDefaultCursor());
            SwingUtil.showError(this, error);
        });
    }
}
