/*
 * Reads a flat JSON asset into a static string map that the rest of the framework reads by key.
 * load opens the asset through PluginManager.context, so that context must be set before load
 * runs. Until load runs, getParams returns an empty table and getChannelId returns null.
 */
package com.cocos.sdkhub.framework;

import com.cocos.sdkhub.device.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The plug-in settings, read from the JSON asset "sdkhub_config.json" with PluginManager's
 * context. A missing or unreadable asset leaves the params empty.
 */
public class PluginConfig {
    private static Hashtable<String, String> params = new Hashtable<String, String>();

    static void load() {
        // A fresh table is made on each call, so a reload drops keys from an earlier load. Entries
        // copied before a failure stay in it.
        params = new Hashtable<String, String>();
        try (InputStream in = PluginManager.context.getAssets().open("sdkhub_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop. Each chunk is appended at its
            // real length n, not the full 1024.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only top-level keys are copied, each value taken through getString. An exception
                // here ends the loop and is logged below, keeping the keys already copied.
                params.put(key, json.getString(key));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static Hashtable<String, String> getParams() {
        // Returns the live table, not a copy. load swaps in a new table object, so a reference
        // taken earlier does not see later loads.
        return params;
    }

    public static String getChannelId() {
        // null when the key is absent or nothing was loaded.
        return params.get("channelId");
    }
}
