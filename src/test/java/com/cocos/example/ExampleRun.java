/*
 * Drives ExampleActivity through create, start, resume, pause, stop and destroy against the local
 * LogServer. It then waits for the init event and a level event and prints every stored event.
 */
package com.cocos.example;

import com.cocos.sdkhub.storage.StoredEvents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidOpenSSL;
import stubs.LogServer;

/** Starts the example: `mvn -B test -Dtest=ExampleRun`. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        AndroidOpenSSL.install();
        LogServer.start();
        Robolectric.buildActivity(ExampleActivity.class).create().start().resume().pause().stop().destroy();
        // The result of until is not asserted, so even after a timeout the events stored so far
        // are still printed.
        StoredEvents.until(() -> LogServer.received.stream().anyMatch(event -> "init".equals(event.optString("eventID")))
                && LogServer.received.stream().anyMatch(event -> event.has("level")));
        for (JSONObject event : StoredEvents.all()) {
            System.out.println("stored event: " + event);
        }
    }
}
