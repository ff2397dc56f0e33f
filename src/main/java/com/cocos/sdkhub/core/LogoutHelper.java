/*
 * Ends the account session. When the SDK is ready, it reads the saved uid and login channel and
 * queues an "account" event carrying the online duration and eventID "logout". It then stops the
 * session and clears the stored uid. The duration has to be read before setSessionActive(false),
 * which zeroes it.
 */
package com.cocos.sdkhub.core;

import android.content.Context;

import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.PrefStore;
import com.cocos.sdkhub.message.CustomEventMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHelper {
    public static void logout() {
        if (!CocosAnalytics.getInstance().isReady()) {
            return;
        }

        Context context = CocosAnalytics.getInstance().getContext();
        String uid = (new PrefStore(context)).getString("uid", "");
        // The channel saved by login is restored so that the event reports it.
        DeviceInfo.setChannelId((new PrefStore(context)).getString("channelID", ""));

        JSONObject value = new JSONObject();
        try {
            value.put("onlineDuration", CocosAnalytics.getInstance().getOnlineDuration());
            value.put("exitTag", "successed");
            value.put("eventID", "logout");
            value.put("userID", uid);
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }
        CustomEventMessage message = new CustomEventMessage(CocosAnalytics.getInstance().getContext(), "account", value);
        CocosAnalytics.getInstance().enqueueMessage(message);
        CocosAnalytics.getInstance().setSessionActive(false);

        DeviceInfo.setUserId("");
        (new PrefStore(CocosAnalytics.getInstance().getContext())).putString("uid", "");
    }
}
