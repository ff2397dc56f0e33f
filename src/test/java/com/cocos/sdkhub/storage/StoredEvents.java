package com.cocos.sdkhub.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads cocos_sdkhub_analytics.db through EventStore, waiting for the uploader's threads. */
public class StoredEvents {
    public static List<JSONObject> all() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        if (EventStore.isDatabaseOpen()) {
            for (String event : new TreeMap<>(EventStore.getEvents(2000)).values()) {
                events.add(new JSONObject(event));
            }
        }
        return events;
    }

    public static JSONObject await(Predicate<JSONObject> match) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject event : all()) {
                if (match.test(event)) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }
}
