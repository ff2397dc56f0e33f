/*
 * Runs LogManager against the local LogServer, with an AndroidOpenSSL provider installed and init
 * rerun before each test. The three tests cover delivery and removal of a sent event, play-time
 * counting across resume and pause, and offline storage of 150 messages capped at the oldest 100.
 */
package com.cocos.analytics.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cocos.analytics.message.CustomMessage;
import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.storage.StoredEvents;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.AndroidOpenSSL;
import stubs.LogServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LogManager manager = new LogManager();

    @Before
    public void startServer() throws Exception {
        // Must come before any send, because LogSender asks SSLContext for a provider by this
        // exact name and returns null without it.
        AndroidOpenSSL.install();
        LogServer.start();
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");
    }

    private CustomMessage message(String key, Object value) throws Exception {
        return new CustomMessage(context, "custom", new JSONObject().put(key, value));
    }

    @Test
    public void aMessageReachesTheServerAndLeavesTheTable() throws Exception {
        manager.addMessage(message("score", 42));

        // The event is picked out by its payload value 42, because other events may also reach the
        // server.
        assertTrue(StoredEvents.until(() -> LogServer.received.stream().anyMatch(e -> e.optInt("score") == 42)));
        JSONObject event = LogServer.received.stream().filter(e -> e.optInt("score") == 42).findFirst().get();
        assertEquals("app-1", event.getString("appID"));
        assertEquals("store-1", event.getString("store"));
        assertEquals("game-1", event.getString("callNumber"));
        // A record is expected to be deleted once sent, so the table drains to empty.
        assertTrue(StoredEvents.until(() -> LogDatabase.count() == 0));
    }

    @Test
    public void playTimeCountsWhileResumedInTheForeground() throws Exception {
        LogManager.getStoredPlayTime();
        manager.resume();
        // Time is expected to count only while resumed and in the foreground, so both calls come
        // before the sleep.
        manager.setForeground(true);
        Thread.sleep(3000);
        manager.pause();
        Thread.sleep(1100);
        long playTime = manager.playTime;
        // The unit is seconds: about 3 s pass between setForeground and pause, and the range 2 to
        // 4 absorbs timer granularity. The 1.1 s after pause must add nothing.
        assertTrue(playTime >= 2 && playTime <= 4);

        Thread.sleep(1100);
        manager.destroy();
        // destroy is expected to store exactly the counted time, unchanged by the further 1.1 s
        // wait.
        assertEquals(playTime, LogManager.getStoredPlayTime());
    }

    @Test
    public void offlineNothingIsSentAndTheTableKeepsItsOldestHundred() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network nothing may be sent, so all 150 messages go to the table.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 0; i < 150; i++) {
            manager.addMessage(message("offline", i));
        }
        manager.destroy();

        // 150 are inserted and 100 kept. The check below on offline value 0, the first message
        // added, shows that the earliest rows survive.
        assertTrue(StoredEvents.until(() -> LogDatabase.count() == 100));
        assertTrue(LogDatabase.queryRecords(10).values().stream().anyMatch(e -> e.toString().matches(".*\"offline\":0[,}].*")));
        assertFalse(LogServer.received.stream().anyMatch(e -> e.has("offline")));
        // Deletes every row, ten at a time, so later tests start with an empty table.
        while (LogDatabase.count() > 0) {
            for (Object id : LogDatabase.queryRecords(10).keySet()) {
                LogDatabase.deleteRecord((Integer) id);
            }
        }
    }
}
