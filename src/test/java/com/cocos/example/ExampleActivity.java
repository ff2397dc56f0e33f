/*
 * Shows the setup order a host Activity follows: load the native library, attach to PluginManager,
 * register plugins, then call init. After that, each Activity callback calls super first and then
 * forwards to the PluginManager method of the same name. onDestroy also ends the LogManager that
 * queued a level event in onCreate.
 */
package com.cocos.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.analytics.message.CustomMessage;
import com.cocos.analytics.storage.LogManager;
import com.cocos.sdkhub.framework.PluginManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A game's Activity as the host of the plug-in library: it loads the engine, then calls PluginManager. */
public class ExampleActivity extends Activity {
    /**
     * One LogManager per Activity. It is created with the Activity and ended in onDestroy.
     */
    private final LogManager logManager = new LogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is relative to the working directory, so the run must start from the project
        // root where target holds the built library.
        System.load(new File("target/libsdkhub_native.so").getAbsolutePath());
        PluginManager.attach(this);
        // Registered before init, so this plugin takes part in the init step.
        PluginManager.registerPlugin(new ExamplePlugin("example", new ArrayList<>()));
        PluginManager.init();
        // Forwarded after init, so plugins receive onInit before onCreate.
        PluginManager.onCreate(savedInstanceState);
        try {
            logManager.addMessage(new CustomMessage(this, "level", new JSONObject().put("level", "1-1")));
        } catch (JSONException e) {
            // onCreate cannot declare a checked exception, so the JSONException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.onDestroy();
        // Ended after the plugins, so their onDestroy runs first.
        logManager.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginManager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginManager.onSaveInstanceState(outState);
    }
}
