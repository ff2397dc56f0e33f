/*
 * Reads and writes longs and strings in one private SharedPreferences file. The constructor opens
 * the file and creates a single Editor that every put reuses, and each put commits synchronously,
 * so the value is stored before the call returns.
 */
package com.cocos.sdkhub.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public PrefStore(Context context) {
        prefs = context.getSharedPreferences("cocos_sdkhub_analytics_shared",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}
