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

    public static JSONObject find(Predicate<JSONObject> match) throws JSONException {
        for (JSONObject event : all()) {
            if (match.test(event)) {
                return event;
            }
        }
        return null;
    }

    public static JSONObject await(Predicate<JSONObject> match) throws Exception {
        until(() -> find(match) != null);
        return find(match);
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to 15 s for the check to hold; returns whether it did. */
    public static boolean until(Check check) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (check.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** An error event whose message is the given text. */
    public static Predicate<JSONObject> error(String message) {
        return event -> message.equals(event.optJSONObject("eventValue") == null ? null
                : event.optJSONObject("eventValue").optString("message"));
    }
}
