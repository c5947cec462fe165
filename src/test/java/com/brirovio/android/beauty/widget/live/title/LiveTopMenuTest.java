/*
 * Checks that the title menu's add-to-home-screen entry broadcasts a launcher install-shortcut
 * intent, and that the intent wrapped inside it reopens the same room when it starts LiveActivity.
 * The test starts a room from a plain activity, loads LiveRoomState from the intent that start
 * recorded, picks the entry and waits for the broadcast. It then clears the room state and
 * launches LiveActivity with the inner intent. LiveRoomState, the login cache and the
 * recently-viewed cache are shared across tests, so tearDown resets all three after each test.
 */
package com.brirovio.android.beauty.widget.live.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Menus;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room's title menu: 添加到桌面 puts a shortcut to the room on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTopMenuTest {

    /**
     * One constant serves both the room info and the final check, because the picture given when
     * entering the room must reach the recently-viewed entry written by the shortcut launch.
     */
    private static final String STAR_PIC = "http://127.0.0.1:8787/img/user/2001.png";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Order 1 puts this rule inside the server rule, which keeps JUnit's default order, so the
     * server is up before the listeners rule starts and is still up while that rule finishes.
     */
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only when the test launches from the shortcut, so it stays null if the test fails
     * earlier; tearDown checks for that.
     */
    private ActivityController<LiveActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is run down through its lifecycle before the shared state is cleared,
            // so nothing it posts later can see reset state.
            controller.pause().stop().destroy();
        }
        // The main looper is idled repeatedly so that work queued during destroy, and work that
        // work queues, runs before the caches are cleared.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        LoginHelper.clearUserCache();
        CacheUtils.getObjectCache().remove("RecentlyViewStarList");
        LiveRoomState.resetState();
    }

    /**
     * Scans every broadcast the application has sent and returns the first one with the launcher
     * install action, or null when none has been sent yet, so the test can poll it.
     */
    private Intent installShortcutBroadcast() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void theShortcutOnTheHomeScreenOpensTheRoom() {
        // the room as the room list enters it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric this records the intent on the list activity's shadow instead of
        // starting LiveActivity, so the next line takes that intent and loads the room state from
        // it as the room screen would.
        AppHelper.startRoomActivity(list, new StarRoomInfo(true, 2001, 2001, STAR_PIC,
                "http://127.0.0.1:8787/img/room/2001.png", "小美", 0, 0, "", 1280, 5, 0), LiveActivity.class);
        LiveRoomState.loadFromIntent(shadowOf(list).getNextStartedActivity());

        LiveTopMenu menu = new LiveTopMenu(list);
        menu.showMenu(list.getWindow().getDecorView());
        Menus.pick(menu, "添加到桌面");
        // The broadcast does not go out during the pick, so the test polls until it appears and
        // only then reads the toast and the extras.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installShortcutBroadcast() != null;
            }
        });
        assertEquals(app.getString(R.string.add_short_success), ShadowToast.getTextOfLatestToast());
        Intent install = installShortcutBroadcast();
        assertEquals("小美", install.getStringExtra("android.intent.extra.shortcut.NAME"));
        // The icon must arrive as a Bitmap extra; the cast would fail on any other parcelable.
        assertNotNull((Bitmap) install.getParcelableExtra("android.intent.extra.shortcut.ICON"));
        Intent shortcut = install.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(LiveActivity.class.getName(), shortcut.getComponent().getClassName());

        // a tap on the shortcut later, from the home screen
        LiveRoomState.resetState();
        // The state was reset just before this, so the room id and nickname asserted next can only
        // come from the shortcut intent.
        controller = Robolectric.buildActivity(LiveActivity.class, shortcut).setup();
        assertEquals(2001, LiveRoomState.getRoomId());
        assertEquals("小美", LiveRoomState.getStarNickName());
        // Entry 0 of the cached list must be this room, which shows the shortcut launch recorded
        // the visit.
        RecentlyViewStarListResult.User recent = ((RecentlyViewStarListResult) CacheUtils.getObjectCache()
                .get("RecentlyViewStarList")).getUsers().get(0);
        assertEquals(2001, recent.getRoomId());
        assertEquals(STAR_PIC, recent.getPicUrl());
    }
}
