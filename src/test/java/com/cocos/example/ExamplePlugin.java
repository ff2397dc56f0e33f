/*
 * A PluginAdapter that records every callback it overrides into a list the caller supplies, so
 * tests can check the order in which PluginManager delivers them. Each override passes its own
 * method name to received. received stores the name prefixed with the plugin's name and also
 * prints it.
 */
package com.cocos.example;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.sdkhub.framework.PluginAdapter;

import java.util.List;

/** A small plugin that prints each callback it receives and adds it to a list. */
public class ExamplePlugin extends PluginAdapter {
    private final String name;
    /**
     * The list is shared with the caller, so several plugins can append to one list and their
     * entries interleave in call order.
     */
    private final List<String> calls;

    public ExamplePlugin(String name, List<String> calls) {
        this.name = name;
        this.calls = calls;
    }

    private void received(String call) {
        // An entry looks like "adapter.onResume" for a plugin named adapter.
        calls.add(name + "." + call);
        System.out.println("plugin " + name + ": " + call);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        received("onCreate");
    }

    @Override
    public void onStart() {
        received("onStart");
    }

    /**
     * PluginListener declares neither this one nor onCreate, onStart, onConfigurationChanged or
     * onSaveInstanceState. PluginManagerTest expects only adapters to receive them.
     */
    @Override
    public void onInit() {
        received("onInit");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        received("onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        received("onSaveInstanceState");
    }

    @Override
    public void onResume() {
        received("onResume");
    }

    @Override
    public void onPause() {
        received("onPause");
    }

    @Override
    public void onStop() {
        received("onStop");
    }

    @Override
    public void onRestart() {
        received("onRestart");
    }

    @Override
    public void onDestroy() {
        received("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        received("onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        received("onActivityResult");
    }
}
