/*
 * Builds the SDK start-up event: the common fields plus a fixed "eventTag" and the event ID
 * "init"; a put failure goes to the analytics error log and the partial object is returned.
 */
package com.cocos.analytics.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化消息体
 */
public final class InitMessage extends BaseMessage {

    public InitMessage(Context context) {
        super(context);
    }

    @Override
    public final JSONObject buildMessage() {
        JSONObject json = buildCommonInfo();

        try {
            json.put("eventTag", "successed");
            json.put("eventID", "init");
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return json;
    }
}
