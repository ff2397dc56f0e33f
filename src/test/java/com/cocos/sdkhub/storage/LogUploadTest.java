package com.cocos.sdkhub.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.RsaEncryptor;

import java.util.function.Predicate;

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
public class LogUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AndroidOpenSSL.install();
        LogServer.start();
        LogServer.answerWith(0);
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");
    }

    private static int arrivals(Predicate<JSONObject> match) {
        return (int) LogServer.received.stream().filter(match).count();
    }

    @Test
    public void aQueuedEventReachesTheServerAndLeavesTheStore() throws Exception {
        CocosAnalytics.getInstance().logError("sent");

        assertTrue(StoredEvents.until(() -> arrivals(StoredEvents.error("sent")) == 1));
        JSONObject event = LogServer.received.stream().filter(StoredEvents.error("sent")).findFirst().get();
        assertEquals("error", event.getString("eventID"));
        assertNotNull(event.getString("msgID"));
        assertTrue(StoredEvents.until(() -> StoredEvents.find(StoredEvents.error("sent")) == null));
    }

    @Test
    public void aRejectedEventIsDeletedAndAFailedOneKept() throws Exception {
        LogServer.answerWith(103);
        CocosAnalytics.getInstance().logError("rejected");
        assertTrue(StoredEvents.until(() -> arrivals(StoredEvents.error("rejected")) == 1));
        assertTrue(StoredEvents.until(() -> StoredEvents.find(StoredEvents.error("rejected")) == null));

        LogServer.answerWith(500);
        CocosAnalytics.getInstance().logError("failed");
        assertTrue(StoredEvents.until(() -> arrivals(StoredEvents.error("failed")) >= 2));
        assertNotNull(StoredEvents.find(StoredEvents.error("failed")));
        assertEquals(1, arrivals(StoredEvents.error("rejected")));
        LogServer.answerWith(0);
        assertTrue(StoredEvents.until(() -> StoredEvents.find(StoredEvents.error("failed")) == null));
    }

    @Test
    public void offlineNothingIsSentAndTheStoreKeepsItsOldestHundred() throws Exception {
        CocosAnalytics.flush();
        assertTrue(StoredEvents.until(() -> StoredEvents.all().isEmpty()));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        for (int i = 0; i < 150; i++) {
            CocosAnalytics.getInstance().logError("offline-" + i);
        }
        CocosAnalytics.flush();

        assertTrue(StoredEvents.until(() -> StoredEvents.all().size() == 100));
        assertNotNull(StoredEvents.find(StoredEvents.error("offline-0")));
        assertNotNull(StoredEvents.find(StoredEvents.error("offline-99")));
        assertNull(StoredEvents.find(StoredEvents.error("offline-100")));
        assertFalse(LogServer.received.stream().anyMatch(e -> e.toString().contains("offline-")));
        EventStore.trimEvents(0);
    }

    @Test
    public void rsaEncryptionComesBackWhole() throws Exception {
        String text = "{\"message\":\"" + "0123456789".repeat(30) + "\"}";
        assertEquals(text, LogServer.decrypt(RsaEncryptor.encryptWithDefaultKey(text)));
    }
}
