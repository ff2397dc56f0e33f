/*
 * Gives plugins empty default start, configuration-change, create, init and save-state hooks.
 * PluginManager sends these hooks only to plugins that extend this class, so a plain
 * PluginListener never receives them.
 */
package com.cocos.sdkhub.framework;

import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.sdkhub.framework.plugin.PluginListener;

public abstract class PluginAdapter implements PluginListener {

    public void onStart() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onInit() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
