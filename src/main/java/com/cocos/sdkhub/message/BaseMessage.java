/*
 * Base for queued analytics events, whose subclasses build their JSON from the common fields
 * gathered here. The constructor stores its context in a static weak reference that all messages
 * share, so every message reads whichever context was passed last. buildJson runs when
 * LogUploader.addEvent queues the message.
 */
package com.cocos.sdkhub.message;

import android.content.Context;

import com.cocos.sdkhub.core.CocosAnalytics;
import com.cocos.sdkhub.device.DeviceInfo;
import com.cocos.sdkhub.device.SystemInfo;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessage {
    static WeakReference<Context> contextRef;

    BaseMessage(Context contextInfo) {
        contextRef = new WeakReference<>(contextInfo);
    }

    public abstract JSONObject buildJson();

    /**
     * Gathers app, user and device fields from DeviceInfo and SystemInfo. Every context-taking
     * getter receives the shared reference's current value, which is null once the context has
     * been collected.
     */
    public JSONObject buildBaseJson() {
        JSONObject event = new JSONObject();
        try {
            event.put("lastMsgID", DeviceInfo.getUuid());
            event.put("msgID", DeviceInfo.generateUuid(contextRef.get()));
            event.put("packageName", DeviceInfo.getPackageName(contextRef.get()));
            event.put("uniqueID", DeviceInfo.getUniqueId(contextRef.get()));
            event.put("IMEI", SystemInfo.getImei(contextRef.get()));
            event.put("appID", DeviceInfo.getAppId());
            event.put("userID", DeviceInfo.getUserId());
            event.put("channelID", DeviceInfo.getChannelId());
            event.put("versionCode", "v2");
            event.put("platform", "android");
            event.put("engine", DeviceInfo.getEngine());
            // chargeTime is in Unix seconds: 1700000000123 ms gives 1700000000.
            event.put("chargeTime", System.currentTimeMillis() / 1000L);
            event.put("macID", DeviceInfo.getMacAddress(contextRef.get()));
            event.put("imeiID", DeviceInfo.getImeiId(contextRef.get()));
            // idfaID, idfvID and AdvertisingID all take the same DeviceInfo.getReserved value.
            event.put("idfaID", DeviceInfo.getReserved());
            event.put("idfvID", DeviceInfo.getReserved());
            event.put("androidID", SystemInfo.getAndroidId(contextRef.get()));
            event.put("AdvertisingID", DeviceInfo.getReserved());
            event.put("callNumber", DeviceInfo.getGameId());
            event.put("appVersion", DeviceInfo.getVersionCode(contextRef.get()));
            event.put("osVersion", SystemInfo.getOsVersion());
            event.put("model", SystemInfo.getModel());
            event.put("language", SystemInfo.getLanguage());
            event.put("network", SystemInfo.getNetworkType(contextRef.get()));
            event.put("manufacturer", SystemInfo.getManufacturer());
            event.put("resolution", SystemInfo.getResolution(contextRef.get()));
            event.put("store", DeviceInfo.getStore());
            event.put("age", DeviceInfo.getAge());
            event.put("sex", DeviceInfo.getSex());
        } catch (JSONException e) {
            CocosAnalytics.getInstance().logError(e.getMessage());
        }
        return event;
    }
}
