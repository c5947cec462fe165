/*
 * Feeds push messages straight to the click handler reached through e.a(app) and checks the intent
 * it starts on the application. push builds each message with the target class name and extra
 * pairs, then returns the intent the click queued. One test opens BannerActivity as a new task and
 * checks its title and loaded URL. Another checks how extras and unknown or missing class names
 * are handled, and a third follows a pushed room into LiveActivity until the video view has a
 * path. Each test first starts the entry screen or launches the app before any message is clicked.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.umeng.message.e;
import com.umeng.message.b.a;

import io.vov.vitamio.widget.VideoView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A push message, as the push SDK hands it to the handler the start screen registers, opens the
 * screen it names with its extras.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * With order 1 this rule sits inside ServerRule, whose order is left at JUnit's default.
     */
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The class name goes into q and the extras into the map r. They are read two at a time as
     * key, value, so an odd count reads past the end and throws ArrayIndexOutOfBoundsException.
     * The returned intent is removed from the application's queue.
     */
    private Intent push(String className, String... extras) {
        a message = new a();
        message.q = className;
        for (int i = 0; i < extras.length; i += 2) {
            message.r.put(extras[i], extras[i + 1]);
        }
        e.a(app).click(message);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushedNoticeOpensItsPage() {
        Screens.launch();
        String url = ApiUrls.getBaseUrl() + "/notice/7";

        Intent opened = push(BannerActivity.class.getName(), BannerActivity.INTENT_TITLE, "周末活动",
                BannerActivity.INTENT_CLICK_URL, url);

        assertEquals(BannerActivity.class.getName(), opened.getComponent().getClassName());
        // Only the FLAG_ACTIVITY_NEW_TASK bit is checked, not the whole flag set, since the intent
        // is started from the application.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity page = Screens.start(opened);
        assertTrue(Screens.texts(page).contains("周末活动"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.id_web_view)).getLastLoadedUrl());
    }

    @Test
    public void extrasAreHandedOnAndAMessageWithoutAKnownClassOpensTheApp() {
        Screens.start(new Intent(app, EntryActivity.class));

        // The pairs are (NOTICE_TITLE, title), (NOTICE_CONTENT, null) and (null, "dropped"). The
        // third has no key, so the bundle ends with 2 entries.
        Intent opened = push(NoticeInfoActivity.class.getName(), NoticeInfoActivity.NOTICE_TITLE, "公告",
                NoticeInfoActivity.NOTICE_CONTENT, null, null, "dropped");
        assertEquals("公告", opened.getStringExtra(NoticeInfoActivity.NOTICE_TITLE));
        // a null value is handed on as it is, an entry without a key is not
        assertTrue(opened.hasExtra(NoticeInfoActivity.NOTICE_CONTENT));
        assertNull(opened.getStringExtra(NoticeInfoActivity.NOTICE_CONTENT));
        assertEquals(2, opened.getExtras().size());

        // A name that resolves to no class falls back to EntryActivity, and the extras are not
        // carried over.
        opened = push("com.brirovio.android.beauty.activity.NoSuchActivity", "room_id", "2001");
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("room_id"));

        // A null class name falls back to EntryActivity as well.
        opened = push(null, "room_id", "2001");
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPushedRoomOpensThatRoomLive() {
        Screens.start(new Intent(app, EntryActivity.class));
        Intent opened = push(LiveActivity.class.getName(), "room_id", "2001", "star_id", "2001",
                "star_level", "3", "is_live", "true");

        // setup runs create through resume with the pushed intent, so its room extras choose the
        // stream.
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, opened).setup();
        final VideoView video = (VideoView) room.get().findViewById(R.id.id_video_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the main looper 50 ms ahead so delayed posts run; the wait ends
                // once the video view has been given a path.
                shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                return video.getVideoPath() != null;
            }
        });
        // The expected path carries room 2001 from the extras.
        assertEquals("http://127.0.0.1:8787/live/2001.flv?k=stub", video.getVideoPath());
        // Pause, stop and destroy run here, so the room's teardown happens inside this test.
        room.pause().stop().destroy();
    }
}
