/*
 * Checks that a message queued while the database is still closed is not lost. The test expects it
 * in the stored records once init opens the database.
 */
package com.cocos.analytics.storage;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cocos.analytics.message.CustomMessage;
import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.storage.StoredEvents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A class of its own: the database must not have been opened yet in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerBeforeInitTest {
    @Test
    public void aMessageAddedBeforeInitOutlivesDestroy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogManager manager = new LogManager();
        manager.addMessage(new CustomMessage(context, "early", new JSONObject()));
        // destroy runs before init here, so the message must outlive the manager itself and not
        // just wait in memory.
        manager.destroy();

        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");

        // The && makes queryRecords run only once isOpen is true. The event is matched by its
        // eventID "early" in the record text.
        assertTrue(StoredEvents.until(() -> LogDatabase.isOpen()
                && LogDatabase.queryRecords(10).values().stream().anyMatch(e -> e.toString().contains("\"eventID\":\"early\""))));
    }
}
