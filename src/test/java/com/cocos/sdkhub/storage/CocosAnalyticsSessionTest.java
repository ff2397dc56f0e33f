package com.cocos.sdkhub.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.core.LogoutHelper;
import com.cocos.sdkhub.device.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CocosAnalyticsSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefStore prefs = new PrefStore(context);

    @Before
    public void startSession() {
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");
        CocosAnalytics.login("user-1", "channel-1");
        CocosAnalytics.onResume(context);
    }

    private static long count(String eventID) throws JSONException {
        return StoredEvents.all().stream().filter(e -> eventID.equals(e.optString("eventID"))).count();
    }

    @Test
    public void logoutSendsTheOnlineDurationAndEndsTheAccount() throws Exception {
        CocosAnalytics.login("user-2", "channel-2");
        assertTrue(StoredEvents.until(() -> CocosAnalytics.getInstance().getOnlineDuration() >= 2));

        LogoutHelper.logout();

        JSONObject event = StoredEvents.await(e -> "user-2".equals(e.optString("userID")) && "logout".equals(e.optString("eventID")));
        assertNotNull(event);
        assertEquals("channel-2", event.getString("channelID"));
        assertTrue(event.getLong("onlineDuration") >= 2);
        assertEquals("", prefs.getString("uid", null));
    }

    @Test
    public void initWithAnotherAppLogsThePreviousIdentityOut() throws Exception {
        assertTrue(StoredEvents.until(() -> CocosAnalytics.getInstance().getOnlineDuration() >= 2));

        CocosAnalytics.init(context, "app-2", "store-1", "2.1.3", "game-1");

        JSONObject logout = StoredEvents.await(e -> "user-1".equals(e.optString("userID")) && "logout".equals(e.optString("eventID")));
        assertNotNull(logout);
        assertEquals("app-1", logout.getString("appID"));
    }

    @Test
    public void onlyAPauseOfOverAnHourStartsANewSession() throws Exception {
        assertNotNull(StoredEvents.await(e -> "init".equals(e.optString("eventID"))));
        long inits = count("init");
        String session = prefs.getString("session_id", "");

        CocosAnalytics.onPause(context);
        CocosAnalytics.onResume(context);
        CocosAnalytics.flush();
        assertEquals(inits, count("init"));

        CocosAnalytics.onPause(context);
        prefs.putLong("pause_time", System.currentTimeMillis() / 1000 - 3601);
        CocosAnalytics.onResume(context);
        CocosAnalytics.flush();
        assertEquals(inits + 1, count("init"));
        assertNotEquals(session, prefs.getString("session_id", ""));
    }

    @Test
    public void flushKeepsThePlayTimeThatTheNextInitRestores() throws Exception {
        assertTrue(StoredEvents.until(() -> CocosAnalytics.getInstance().getOnlineDuration() >= 2));
        CocosAnalytics.onPause(context);
        Thread.sleep(1100);
        CocosAnalytics.getInstance().logError("queued");

        CocosAnalytics.flush();

        assertNotNull(StoredEvents.find(StoredEvents.error("queued")));
        long playTime = Long.parseLong(EventStore.getInfo("playTime"));
        assertTrue(playTime >= 1);
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");
        assertEquals(playTime, CocosAnalytics.getInstance().getOnlineDuration());
    }

    @Test
    public void setLogEnabledTurnsTheLogOnAndOff() {
        CocosAnalytics.setLogEnabled(true);
        CocosAnalytics.onResume(context);
        assertTrue(ShadowLog.getLogsForTag("CocosAnalytics").stream().anyMatch(l -> l.msg.equals("==> onResume()")));

        CocosAnalytics.setLogEnabled(false);
        ShadowLog.clear();
        CocosAnalytics.onResume(context);
        assertFalse(ShadowLog.getLogsForTag("CocosAnalytics").stream().anyMatch(l -> l.msg.equals("==> onResume()")));
    }
}
