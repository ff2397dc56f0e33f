/*
 * Keeps analytics values in one private SharedPreferences file behind typed getters and setters.
 * The constructor opens the file and creates a single Editor that every save reuses, and each save
 * commits synchronously before it returns.
 */
package com.cocos.analytics.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class AnalyticsPrefs {
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    public AnalyticsPrefs(Context context) {
        prefs = context.getSharedPreferences("cocos_analytics_shared", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final void saveLong(String key, long value) {
        this.editor.putLong(key, value);
        // commit blocks until the write is done, so a getLong or getString right after a save sees
        // the new value.
        this.editor.commit();
    }

    public final void saveString(String key, String value) {
        this.editor.putString(key, value);
        this.editor.commit();
    }

    public final long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }
}
