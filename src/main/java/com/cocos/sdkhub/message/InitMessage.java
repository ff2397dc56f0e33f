/*
 * Init event: the common base fields plus eventTag "successed" and eventID "init". CocosAnalytics
 * queues it on init and on a resume that starts a new session.
 */
package com.cocos.sdkhub.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMessage extends BaseMessage {
    public InitMessage(Context context) {
        super(context);
    }

    @Override
    public JSONObject buildJson() {
        JSONObject event = buildBaseJson();
        try {
            event.put("eventTag", "successed");
            event.put("eventID", "init");
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return event;
    }
}
