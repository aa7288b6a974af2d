/*
 * Reads a bundled JSON asset once, in the constructor, and copies a base URL and API key from its
 * "host_info" object into public fields. Each stage sits in its own try block, so failures are
 * printed and never reach the caller.
 */
package app.auth;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ConfigLoader {

    public String apiKey;
    public String baseUrl;

    public ConfigLoader(Context context) {
        String json = null;
        JSONObject baseObj = null;
        try {
            InputStream is = context.getAssets().open("unico-check-mobile-services.json");

            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // If the read failed, json is still null and parsing fails here; the exception is printed
        // and baseObj stays null.
        try {
            JSONObject obj = new JSONObject(json);
            baseObj = obj.getJSONObject("host_info");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The URL comes from a "host_info" key inside the object and the key from "host_key". A
        // null baseObj or missing key is printed and leaves both fields null, or only baseUrl set
        // if just the second lookup fails.
        try {
            setBaseUrl(baseObj.getString("host_info"));
            setApiKey(baseObj.getString("host_key"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
