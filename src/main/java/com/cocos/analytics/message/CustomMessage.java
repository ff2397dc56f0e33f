/*
 * Builds a user-defined event from the common fields, then the event name under "eventID", then
 * every key of the caller's extra data copied on top.
 */
package com.cocos.analytics.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体
 */
public final class CustomMessage extends BaseMessage {

    private String eventName;
    private JSONObject extraData = null;

    public CustomMessage(Context context, String eventName, JSONObject extraData) {
        super(context);
        this.extraData = extraData;
        this.eventName = eventName;
    }

    @Override
    public final JSONObject buildMessage() {
        JSONObject builder = buildCommonInfo();
        try {
            builder.put("eventID", eventName);
            // With null extra data the message holds just the common fields and the event name.
            if( extraData != null ) {
                Iterator<String> keys = extraData.keys();
                while( keys.hasNext() ) {
                    // Extra keys are put last, so a key that matches a common field or "eventID"
                    // replaces that value; for example, extra data {"eventID":"x"} sends "x" as
                    // the event ID.
                    String key = keys.next();
                    builder.put(key,extraData.get(key));
                }
            }
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return builder;
    }
}
