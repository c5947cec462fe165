/*
 * Singleton that queues statistic events, hands those with a session id to the sender when the
 * send policy allows, and keeps them on disk between runs. getInstance loads queued events from a
 * statistic.json file under the app's folder on external storage. addEvent queues or merges an
 * event and may start a send. onSendResult, called by the sender, clears or requeues the sent
 * events and rewrites that file. Changes to both lists happen under LOCK.
 */
package com.lansabex.android.sdk.core.statistic;

import android.os.Environment;

import com.lansabex.android.sdk.core.cloudapi.data.StatisticEvent;
import com.lansabex.android.sdk.lib.util.FileUtils;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatisticManager implements EventSender.EventSenderImpl.SendCallback {
    private static final Object LOCK = new Object();
    private static StatisticManager instance;
    /**
     * Events waiting to be sent; sendingEvents holds the ones handed to the sender until its
     * result arrives.
     */
    private ArrayList<StatisticEvent> pendingEvents = new ArrayList<>();
    private ArrayList<StatisticEvent> sendingEvents = new ArrayList<>();
    private SendPolicy sendPolicy = new SendPolicy.IntervalSendPolicy();
    private EventSender eventSender = new EventSender.EventSenderImpl(this);

    public static StatisticManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new StatisticManager();
                    try {
                        // Any exception while reading or parsing is caught below; events already
                        // added are kept and the instance is still returned.
                        String statisticFile = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/Android/data/" + SdkInitializer.getPackageName() + "/.cache/statistic.json";
                        String pendingEventString = FileUtils.readFile(statisticFile);
                        JSONArray jsonArray = new JSONArray(pendingEventString);

                        int arraySize = jsonArray.length();
                        String singleType = SingleStatisticEvent.class.getSimpleName();
                        String sessionType = SessionStatisticEvent.class.getSimpleName();
                        for (int i = 0; i < arraySize; i++) {
                            JSONObject eventJson = jsonArray.getJSONObject(i);
                            String eventType = eventJson.getString("eventType");
                            // The eventType tag, written by onSendResult, picks the class and is
                            // removed before the event parses the remaining keys.
                            eventJson.remove("eventType");

                            StatisticEvent event = null;
                            if (singleType.equals(eventType)) {
                                event = new SingleStatisticEvent(eventJson);
                            } else if (sessionType.equals(eventType)) {
                                event = new SessionStatisticEvent(eventJson);
                                ((SessionStatisticEvent) event).generateSessionId();
                            } else {
                                continue;
                            }
                            instance.pendingEvents.add(event);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    private void addOrMerge(StatisticEvent event) {
        StatisticEvent existed = null;
        // Only the first equal event takes the merge; equality is whatever the event class
        // defines, e.g. a session event with id 0 equals one with the same origin id.
        for (StatisticEvent e : pendingEvents) {
            if (e.equals(event)) {
                existed = e;
                break;
            }
        }

        if (null != existed) {
            existed.mergeFrom(event);
        } else {
            pendingEvents.add(event);
        }
    }

    public final void addEvent(StatisticEvent event) {
        if (event == null) {
            return;
        }
        synchronized (LOCK) {
            // Past 200 entries the whole queue is dropped, not just the oldest entries, before the
            // new event is added.
            if (pendingEvents.size() > 200) {
                pendingEvents.clear();
            }

            addOrMerge(event);
            if (event.hasSessionId() && sendPolicy.shouldSend()) {
                sendPolicy.setSending(true);
                // Walking backwards lets remove(i) run without shifting entries not yet visited;
                // events without a session id stay pending.
                for (int i = pendingEvents.size() - 1; i >= 0; i--) {
                    StatisticEvent e = pendingEvents.get(i);
                    if (e.hasSessionId()) {
                        sendingEvents.add(e);
                        pendingEvents.remove(i);
                    }
                }
                // The sender gets the live sendingEvents list, which onSendResult later clears.
                eventSender.send(sendingEvents);
            }
        }
    }

    public final void flush(String extras) {
        eventSender.flush(extras);
    }

    @Override
    public final void onSendResult(boolean success, String extras) {
        synchronized (LOCK) {
            if (success) {
                sendingEvents.clear();
            } else {
                // On failure, session events go straight back to pending, while others go through
                // addOrMerge and may fold into an equal pending event.
                for (int i = sendingEvents.size() - 1; i >= 0; i--) {
                    StatisticEvent event = sendingEvents.get(i);
                    if (event instanceof SessionStatisticEvent) {
                        pendingEvents.add(event);
                    } else {
                        addOrMerge(event);
                    }
                }
                sendingEvents.clear();

                // The failure itself is queued as an error event that carries the sender's extras.
                StatisticEvent errorEvent = SingleStatisticEvent.create("error", "sendstatistic", extras);
                addOrMerge(errorEvent);
            }

            try {
                String statisticFile = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/Android/data/" + SdkInitializer.getPackageName() + "/.cache/statistic.json";

                int eventCount = pendingEvents.size();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < eventCount; i++) {
                    StatisticEvent event = pendingEvents.get(i);
                    // Only events with a session id are saved; the eventType tag holds the simple
                    // class name that getInstance matches when loading.
                    if (event.hasSessionId()) {
                        JSONObject eventJson = event.toJson();
                        eventJson.put("eventType", event.getClass().getSimpleName());
                        jsonArray.put(eventJson);
                    }
                }
                FileUtils.writeFile(jsonArray.toString(), statisticFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reset outside the lock so the policy allows the next send whether or not the file write
        // succeeded.
        sendPolicy.setSending(false);
    }
}
