/*
 * Builds an event whose eventID is the given category, then copies every key of the optional
 * payload on top of the base fields.
 */
package com.cocos.sdkhub.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventMessage extends BaseMessage {
    private String category;
    private JSONObject payload = null;

    public CustomEventMessage(Context context, String category, JSONObject payload) {
        super(context);
        this.payload = payload;
        this.category = category;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject event = buildBaseJson();
        try {
            event.put("eventID", category);
            if (payload != null) {
                Iterator<String> keys = payload.keys();
                while (keys.hasNext()) {
                    // Payload keys are put after eventID, so a payload key named eventID replaces
                    // the category. LogoutHelper's category "account" with payload eventID
                    // "logout" yields eventID "logout".
                    String key = keys.next();
                    event.put(key, payload.get(key));
                }
            }
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }

        return event;
    }
}
