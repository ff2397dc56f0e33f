/*
 * Builds an error report that skips buildCommonInfo and carries only the message IDs, the time,
 * the Android ID, a fixed tag and the event ID "error", with the text nested as {"message": ...}
 * under "eventValue".
 */
package com.cocos.analytics.message;

import android.content.Context;

import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.Logger;
import com.cocos.sdkhub.device.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorMessage extends BaseMessage {

    private String placeholder = "";
    private String message = "";

    public ErrorMessage(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public final JSONObject buildMessage() {
        JSONObject errorContent = new JSONObject();
        try {
            // With a null message, org.json's put removes the key, so eventValue becomes an empty
            // object.
            errorContent.put("message", this.message);
        } catch (JSONException e1) {
            // Failures here only go to the log and never back through logError.
            Logger.logException(e1);
        }

        JSONObject json = new JSONObject();

        try {
            json.put("lastMsgID", DeviceInfo.getUuid());
            // Reads the shared contextRef that this constructor set, so lookups use this message's
            // context unless another message is constructed before buildMessage runs.
            json.put("msgID", DeviceInfo.generateUuid(contextRef.get()));
            json.put("chargeTime",System.currentTimeMillis() / 1000L);
            json.put("androidID",SystemInfo.getAndroidId(contextRef.get()));
            json.put("eventTag", "successed");
            json.put("eventID", "error");
            json.put("eventValue", errorContent);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

}
