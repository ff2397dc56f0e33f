/*
 * Tests PluginManager's static dispatch. Lifecycle calls must reach plugins in registration order,
 * init must load the shipped config and start analytics, and onResume without a context must fail.
 * Each test makes its own calls list, so only the plugins that test registers write to it.
 */
package com.cocos.sdkhub.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.example.ExamplePlugin;
import com.cocos.sdkhub.framework.plugin.PluginListener;
import com.cocos.sdkhub.storage.StoredEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyCallReachesThePluginsInRegistrationOrder() {
        List<String> calls = new ArrayList<>();
        // A bare PluginListener has no onCreate, onStart, onConfigurationChanged or
        // onSaveInstanceState, so only the adapter records those four.
        PluginManager.registerPlugin(new PluginListener() {
            public void onResume() { calls.add("listener.onResume"); }
            public void onPause() { calls.add("listener.onPause"); }
            public void onStop() { calls.add("listener.onStop"); }
            public void onRestart() { calls.add("listener.onRestart"); }
            public void onDestroy() { calls.add("listener.onDestroy"); }
            public void onNewIntent(Intent intent) { calls.add("listener.onNewIntent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("listener.onActivityResult"); }
        });
        PluginManager.registerPlugin(new ExamplePlugin("adapter", calls));
        // Set directly instead of through attach. Without a context, onResume throws, as the last
        // test shows.
        PluginManager.context = context;

        PluginManager.onCreate(null);
        PluginManager.onStart();
        PluginManager.onConfigurationChanged(new Configuration());
        PluginManager.onSaveInstanceState(new Bundle());
        PluginManager.onResume();
        PluginManager.onPause();
        PluginManager.onStop();
        PluginManager.onRestart();
        PluginManager.onNewIntent(new Intent());
        PluginManager.onActivityResult(1, 2, null);
        PluginManager.onDestroy();

        // For every call that both plugins receive, the listener entry comes before the adapter
        // entry, in the order they were registered.
        assertEquals(Arrays.asList("adapter.onCreate", "adapter.onStart", "adapter.onConfigurationChanged",
                "adapter.onSaveInstanceState", "listener.onResume", "adapter.onResume", "listener.onPause",
                "adapter.onPause", "listener.onStop", "adapter.onStop", "listener.onRestart", "adapter.onRestart",
                "listener.onNewIntent", "adapter.onNewIntent", "listener.onActivityResult", "adapter.onActivityResult",
                "listener.onDestroy", "adapter.onDestroy"), calls);
    }

    @Test
    public void initStartsAnalyticsWithTheShippedConfig() throws Exception {
        // Loaded before init, as ExampleActivity does, from target relative to the working
        // directory.
        System.load(new File("target/libsdkhub_native.so").getAbsolutePath());
        List<String> calls = new ArrayList<>();
        PluginManager.registerPlugin(new ExamplePlugin("adapter", calls));

        PluginManager.attach(context);
        PluginManager.init();

        // Only the last entry is compared: onInit must be the final call the plugin received by
        // the time init returns.
        assertEquals(Arrays.asList("adapter.onInit"), calls.subList(calls.size() - 1, calls.size()));
        JSONObject event = StoredEvents.await(e -> "init".equals(e.optString("eventID")));
        assertNotNull(event);
        // These values are expected from the shipped config asset, not from code, unlike the
        // values passed to init in the analytics tests.
        assertEquals("northwind-demo", event.getString("appID"));
        assertEquals("999999", event.getString("store"));
    }

    @Test
    public void resumeBeforeAttachNeedsAContext() {
        // Cleared because context is a static field that an earlier test may have set.
        PluginManager.context = null;
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, PluginManager::onResume);
        // The message is checked too, so an IllegalArgumentException with a different message
        // would fail the test.
        assertEquals("valid context is required", e.getMessage());
    }
}
