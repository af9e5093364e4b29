/*
 * Holds one store's link and contact data parsed from JSON, with the image path prefixed by a base
 * URL.
 */
package text2barcode.app.store;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    public String imageUrl;
    public String pageUrl;
    public String phone;
    public String whatsapp;
    public String email;

    /**
     * getString throws JSONException when any of the five keys is missing.
     */
    public Store(JSONObject json, String url) throws JSONException {
        imageUrl = url + json.getString("image");
        pageUrl = json.getString("link");
        phone = json.getString("phone");
        whatsapp = json.getString("whatsapp");
        email = json.getString("email");
    }

    public Store() {
    }
}
