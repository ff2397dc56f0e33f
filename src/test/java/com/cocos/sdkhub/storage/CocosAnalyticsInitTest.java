package com.cocos.sdkhub.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.PrefStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CocosAnalyticsInitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initStoresAnInitEvent() throws Exception {
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");

        JSONObject event = StoredEvents.await(e -> "init".equals(e.optString("eventID")));
        assertNotNull(event);
        assertEquals("app-1", event.getString("appID"));
        assertEquals("store-1", event.getString("store"));
        assertEquals("game-1", event.getString("callNumber"));
        assertEquals("2.1.3", event.getString("engine"));
    }

    @Test
    public void initWithoutAppIdStoresAnErrorEventInstead() throws Exception {
        CocosAnalytics.init(context, "", "store-1", "2.1.3", "game-1");

        JSONObject event = StoredEvents.await(e -> "error".equals(e.optString("eventID")));
        assertNotNull(event);
        assertEquals("valid appID is required", event.getJSONObject("eventValue").getString("message"));
        assertEquals("", new PrefStore(context).getString("appID", ""));
    }
}
