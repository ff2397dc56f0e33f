/*
 * Checks that messages built after CocosAnalytics.init carry the identity passed to it and are
 * chained. Each message's lastMsgID must equal the msgID of the message built just before it,
 * across the init, custom and error types.
 */
package com.cocos.analytics.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMessagesTest {
    @Test
    public void messagesCarryTheIdentityThatInitSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The last argument is the value the messages are expected to report as callNumber.
        CocosAnalytics.init(context, "app-1", "store-1", "2.1.3", "game-1");

        JSONObject init = new InitMessage(context).buildMessage();
        assertEquals("init", init.getString("eventID"));
        assertEquals("app-1", init.getString("appID"));
        assertEquals("store-1", init.getString("store"));
        assertEquals("game-1", init.getString("callNumber"));

        // A key in the custom payload is expected to override the common field store, while appID
        // still comes from init.
        JSONObject custom = new CustomMessage(context, "level", new JSONObject("{\"store\":\"own\",\"level\":3}")).buildMessage();
        assertEquals("level", custom.getString("eventID"));
        assertEquals("own", custom.getString("store"));
        assertEquals(3, custom.getInt("level"));
        assertEquals("app-1", custom.getString("appID"));
        assertEquals(init.getString("msgID"), custom.getString("lastMsgID"));

        // The text passed to ErrorMessage is expected under eventValue.message, not at top level.
        JSONObject error = new ErrorMessage(context, "boom").buildMessage();
        assertEquals("boom", error.getJSONObject("eventValue").getString("message"));
        assertEquals(custom.getString("msgID"), error.getString("lastMsgID"));
    }
}
