/*
 * Tests the EventCenter singleton with listeners that record each "type:data" delivery. A post
 * reaches only the listeners registered for its type. Registering the same listener twice still
 * delivers once, and removing an observer group drops only that group's listeners. A post from a
 * worker thread waits until the main looper runs. Tear-down removes both recorders, because the
 * singleton outlives the test.
 */
package com.brirovio.android.beauty.lib.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    private static final class Recorder implements DataListener {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onDataChanged(EventType eventType, Object data) {
            // Null data is recorded as "null", which the first test expects after a post without
            // data.
            got.add(eventType + ":" + data);
        }
    }

    private final Recorder first = new Recorder();
    private final Recorder second = new Recorder();

    @After
    public void tearDown() {
        EventCenter.getInstance().unregister(first);
        EventCenter.getInstance().unregister(second);
    }

    @Test
    public void postReachesTheListenersOfItsTypeOnlyUntilTheyUnregister() {
        EventCenter center = EventCenter.getInstance();
        center.register(EventType.SHUT_UP, first);
        // The second registration of the same listener and type must not cause a second delivery;
        // first.got ends with a single entry.
        center.register(EventType.SHUT_UP, first);
        center.register(EventType.SHUT_UP, second, EventData.getDefault());
        center.register(EventType.USER_UPGRADE, second);

        // The assertions follow without idling the looper, so a post from the test's own thread
        // must reach listeners before post returns.
        center.post(EventType.SHUT_UP, 5);
        center.unregister(first);
        // After first is removed, only second still gets SHUT_UP. Second's USER_UPGRADE
        // registration is never posted to.
        center.post(EventType.SHUT_UP);

        assertEquals(List.of("SHUT_UP:5"), first.got);
        assertEquals(List.of("SHUT_UP:5", "SHUT_UP:null"), second.got);
    }

    @Test
    public void removingAGroupDropsOnlyItsListeners() {
        EventCenter center = EventCenter.getInstance();
        EventData group = EventData.createObserverGroup();
        center.register(EventType.SEND_GIFT_COMPLETED, first, group);
        center.register(EventType.SHUT_UP, first, group);
        center.register(EventType.SEND_GIFT_COMPLETED, second);

        // Removing the group drops both of first's registrations, across two event types, while
        // second's separate registration stays.
        center.unregister(group);
        center.post(EventType.SEND_GIFT_COMPLETED);
        center.post(EventType.SHUT_UP);

        assertEquals(0, first.got.size());
        assertEquals(1, second.got.size());
    }

    @Test
    public void postFromAWorkerIsDeliveredOnTheMainThread() throws Exception {
        final List<Thread> threads = new ArrayList<Thread>();
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, new DataListener() {
            @Override
            public void onDataChanged(EventType eventType, Object data) {
                threads.add(Thread.currentThread());
                // Removes itself during the delivery, so the singleton keeps no listener from this
                // test.
                EventCenter.getInstance().unregister(this);
            }
        });
        Thread worker = new Thread() {
            @Override
            public void run() {
                EventCenter.getInstance().post(EventType.USER_INFO_UPDATE, "x");
            }
        };
        worker.start();
        worker.join();
        // The worker has finished posting, yet nothing has been delivered, because delivery waits
        // on the main looper.
        assertEquals(0, threads.size());

        // Running the main looper's queued tasks delivers the event, on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }
}
