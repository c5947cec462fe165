/*
 * Checks how StatisticManager sends collected events and what it keeps when a send fails. A local
 * server records each request body, then holds its answer until the latch is released and replies
 * with HTTP 500, so events added in between arrive while the first send is still open. After the
 * release, the test waits for the saved statistics file to name a sendstatistic entry. It then
 * checks that one request carried one gift. The saved file must hold the failed gift merged with
 * the two waiting ones, the click, and a record of the failure.
 */
package com.lansabex.android.sdk.core.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticSendTest {

    /**
     * Each call builds an equal gift event with value 1, so the manager can merge them into one
     * entry with a count.
     */
    private static SingleStatisticEvent gift() {
        SingleStatisticEvent event = SingleStatisticEvent.create("live", "issue", "gift");
        event.setValue(1L);
        return event;
    }

    /**
     * Returns the first object whose field equals the value. It fails with the whole array in the
     * message so a missing event shows what was there.
     */
    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError("no event " + value + " in " + array);
    }

    @Test
    public void eventsAreMergedWhileASendIsOpenAndKeptWhenItFails() throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // the manager is one per process; other tests of this run may have used it
        Field instance = StatisticManager.class.getDeclaredField("instance");
        // Setting the static field to null makes getInstance below build a new manager from this
        // test's setup.
        instance.setAccessible(true);
        instance.set(null, null);
        // Released only after all events are added, so the server's answer, and with it the
        // failure, comes after they are queued.
        final CountDownLatch answer = new CountDownLatch(1);
        final List<String> bodies = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/collect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The handler runs on the server's thread while the test reads the list, so both
                // sides lock it.
                synchronized (bodies) {
                    bodies.add(exchange.getRequestMethod() + " " + StringUtils.readString(exchange.getRequestBody()));
                }
                try {
                    answer.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // A length of -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            File saved = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/" + SdkInitializer.getPackageName() + "/.cache/statistic.json");
            StatisticManager manager = StatisticManager.getInstance();
            // flush is given the collect URL before any event exists; the recorded request shows
            // that only the first gift went out on it.
            manager.flush("http://127.0.0.1:" + server.getAddress().getPort() + "/collect");

            manager.addEvent(gift());
            // while the first send is open, equal events are merged
            manager.addEvent(gift());
            manager.addEvent(gift());
            SingleStatisticEvent click = SingleStatisticEvent.create("live", "click", "video");
            manager.addEvent(click);
            answer.countDown();

            long end = System.currentTimeMillis() + 10000;
            // Polls for up to ten seconds until the saved file exists and contains the failure
            // record, which is written only after the 500 comes back.
            while (!(saved.isFile() && StringUtils.readString(new FileInputStream(saved)).contains("sendstatistic"))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, bodies.size());
            assertTrue(bodies.get(0), bodies.get(0).startsWith("POST "));
            // substring(5) drops the "POST " prefix the handler added, leaving the JSON array that
            // was sent.
            JSONArray sent = new JSONArray(bodies.get(0).substring(5));
            assertEquals(1, sent.length());
            assertEquals(1, find(sent, "origin", "gift").getInt("count"));

            // the failed send goes back and is merged with the waiting ones; the failure is recorded
            JSONArray kept = new JSONArray(StringUtils.readString(new FileInputStream(saved)));
            // Three entries: the gift with count 3 (the failed one plus the two added later), the
            // click, and the send failure.
            assertEquals(3, kept.length());
            assertEquals(3, find(kept, "origin", "gift").getInt("count"));
            assertEquals(1, find(kept, "origin", "video").getInt("count"));
            assertEquals("http 500", find(kept, "type", "sendstatistic").getString("origin"));
            assertEquals("SingleStatisticEvent", find(kept, "origin", "gift").getString("eventType"));
        } finally {
            // The server stops even when an assertion fails, so its thread does not outlive the
            // test.
            server.stop(0);
        }
    }
}
