/*
 * Builds a minimal error event. It holds only the message ids, time, Android id, a tag and the
 * text nested as eventValue.message, and it skips the base fields. Its JSON failures are only
 * logged, never queued, so building an error message cannot enqueue a further error.
 */
package com.cocos.sdkhub.message;

import android.content.Context;

import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.SystemInfo;
import com.cocos.sdkhub.device.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessage extends BaseMessage {
    private String reserved;
    private String message;

    public ErrorMessage(Context context, String message) {
        super(context);
        this.reserved = "";
        this.message = message;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject value = new JSONObject();
        try {
            value.put("message", message);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        JSONObject event = new JSONObject();
        try {
            event.put("lastMsgID", DeviceInfo.getUuid());
            event.put("msgID", DeviceInfo.generateUuid(contextRef.get()));
            event.put("chargeTime", System.currentTimeMillis() / 1000L);
            event.put("androidID", SystemInfo.getAndroidId(contextRef.get()));
            event.put("eventTag", "successed");
            event.put("eventID", "error");
            event.put("eventValue", value);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return event;
    }
}
