/*
 * Keeps a static list of plugins and passes each Activity lifecycle event to them in registration
 * order. Some events reach only PluginAdapter subclasses, and some also drive analytics: onResume
 * and onDestroy call CocosAnalytics after the plugins, and onStop flushes it. attach must run
 * before init, because attach stores the Context and loads PluginConfig, and init passes that
 * context, the params and the channel id to CocosAnalytics.init.
 */
package com.cocos.sdkhub.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Vector;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.framework.plugin.PluginListener;

public class PluginManager {
    protected static GLSurfaceView glView;
    /**
     * Set by attach; null until then, and getContext and the analytics calls use it as it is.
     */
    static Context context;
    /**
     * Bound to the main looper and created only on the first attach.
     */
    protected static Handler mainHandler;
    protected static Handler workHandler;
    /**
     * Dispatch follows registration order; a plugin registered twice receives each event twice,
     * and nothing here removes plugins.
     */
    private static Vector<PluginListener> plugins = new Vector<PluginListener>();

    public static void registerPlugin(PluginListener plugin) {
        plugins.add(plugin);
    }

    /**
     * Plugins are destroyed first, and then CocosAnalytics.onPause is called with the stored
     * context.
     */
    public static void onDestroy() {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onDestroy();
        }
        CocosAnalytics.onPause(context);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each call replaces the stored context and reloads PluginConfig.
     */
    public static void attach(Context context) {
        PluginManager.context = context;
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        PluginConfig.load();
    }

    public static void onNewIntent(Intent intent) {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onNewIntent(intent);
        }
    }

    /**
     * Like onCreate, onStart, onSaveInstanceState and init, this reaches only PluginAdapter
     * subclasses.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        for (int i = 0; i < plugins.size(); i++) {
            PluginListener plugin = plugins.get(i);
            if (plugin instanceof PluginAdapter) {
                ((PluginAdapter) plugin).onConfigurationChanged(newConfig);
            }
        }
    }

    public static void setGLView(GLSurfaceView glSurfaceView) {
        glView = glSurfaceView;
    }

    public static void onCreate(Bundle savedInstanceState) {
        for (int i = 0; i < plugins.size(); i++) {
            PluginListener plugin = plugins.get(i);
            if (plugin instanceof PluginAdapter) {
                ((PluginAdapter) plugin).onCreate(savedInstanceState);
            }
        }
    }

    public static void onResume() {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onResume();
        }
        CocosAnalytics.onResume(context);
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < plugins.size(); i++) {
            PluginListener plugin = plugins.get(i);
            if (plugin instanceof PluginAdapter) {
                ((PluginAdapter) plugin).onSaveInstanceState(outState);
            }
        }
    }

    public static void onPause() {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onPause();
        }
    }

    public static void onStop() {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onStop();
        }
        // Pending analytics are flushed after every plugin has handled onStop.
        CocosAnalytics.flush();
    }

    public static void onRestart() {
        for (int i = 0; i < plugins.size(); i++) {
            plugins.get(i).onRestart();
        }
    }

    public static void onStart() {
        for (int i = 0; i < plugins.size(); i++) {
            PluginListener plugin = plugins.get(i);
            if (plugin instanceof PluginAdapter) {
                ((PluginAdapter) plugin).onStart();
            }
        }
    }

    /**
     * Runs each adapter's onInit before reading the config. Analytics logging is on only when
     * logMode is exactly verbose, so a missing logMode turns it off, because
     * "verbose".equals(null) is false. A missing gameId reaches CocosAnalytics.init as null.
     */
    public static void init() {
        for (int i = 0; i < plugins.size(); i++) {
            PluginListener plugin = plugins.get(i);
            if (plugin instanceof PluginAdapter) {
                ((PluginAdapter) plugin).onInit();
            }
        }
        Hashtable<String, String> params = PluginConfig.getParams();
        CocosAnalytics.setLogEnabled("verbose".equals(params.get("logMode")));
        Logger.info("PluginWrapper", params.toString());
        CocosAnalytics.init(context, params.get("gameId"), PluginConfig.getChannelId(), "Northwind", "SDKHub.northwind.example");
    }

    public static Context getContext() {
        return context;
    }
}
