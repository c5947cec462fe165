/*
 * Runs the live-star notifier through a login, an app launch that caches the followed-star list,
 * and a room set live on the server, then advances the main looper by one poll period and looks
 * for the notification with id 18. The notifier instance and GiftSender's last follow time are
 * static, so dropNotifier resets both by reflection before and after each test, and logOut clears
 * the cached user. The second test shows that the settings checkbox blocks posting, and that
 * turning it back on posts without another 60 s advance.
 */
package com.brirovio.android.beauty.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.SettingsActivity;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app started by a logged-in user polls the stars the user follows, and tells the user when one
 * of them goes live.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteStarNotifierTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The notifier is a process-wide singleton: each test starts as a new process would. */
    @Before
    @After
    public void dropNotifier() throws Exception {
        // A null instance means no notifier was made since the last reset, so there is nothing to
        // unregister.
        Field field = FavoriteStarNotifier.class.getDeclaredField("instance");
        field.setAccessible(true);
        FavoriteStarNotifier notifier = (FavoriteStarNotifier) field.get(null);
        if (notifier != null) {
            notifier.unregister();
            // Unregistering before clearing the field keeps the discarded notifier from staying
            // registered while the next test builds a new one.
            field.set(null, null);
        }
        // a follow in an earlier test makes the next 30 s of list loads use the cached list
        Field lastUpdate = GiftSender.class.getDeclaredField("lastFavStarUpdate");
        lastUpdate.setAccessible(true);
        // Zero puts the last follow far in the past, outside the 30 s window, so the next test's
        // first list load goes to the server.
        lastUpdate.setLong(null, 0L);
    }

    @After
    public void logOut() {
        LoginHelper.clearUserCache();
    }

    /**
     * The test account, following 小美 (live) and 甜甜 (not live yet), logs in and starts the app;
     * the started app has loaded whom the account follows.
     */
    private void startFollowingTwoStars() {
        // Of ids 2001 and 2002, 2002 is the star whose room, at index 1 of rooms, the tests later
        // set live.
        server.server().set("users", 0, "following", JsonNodeFactory.instance.arrayNode().add(2001).add(2002));
        GiftSender.loginWithCredentials("tester@example.com", "123456");
        // The launch waits for LoginHelper to report the login, because the notifier belongs to a
        // logged-in user's app.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
        Screens.launch();
        // A cached FavStarList is the sign that the launched app has loaded the followed list.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtils.getObjectCache().get("FavStarList") != null;
            }
        });
    }

    private void waitForTheNotification(final NotificationManager manager) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).getNotification(18) != null;
            }
        });
    }

    @Test
    public void aFollowedStarGoingLivePostsTheNotificationThatOpensItsRoom() {
        startFollowingTwoStars();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A star who is already live when the list loads posts nothing.
        assertEquals(null, shadowOf(manager).getNotification(18));

        // 甜甜 starts her show; the app sees it at its next poll, a minute on
        server.server().set("rooms", 1, "live", BooleanNode.TRUE);
        // Sixty seconds of main-looper time fire the next poll; its answer comes back
        // asynchronously, hence the wait.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitForTheNotification(manager);

        Notification notification = shadowOf(manager).getNotification(18);
        assertTrue(notification.tickerText.toString().contains("甜甜"));
        // The saved Intent is what tapping the notification starts.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LiveActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2002L, opens.getLongExtra("room_id", 0));
        assertTrue(opens.getBooleanExtra("is_live", false));
    }

    @Test
    public void withTheSettingsSwitchOffNothingIsPostedAndSwitchingItOnChecksAtOnce() throws Exception {
        startFollowingTwoStars();
        Activity settings = Screens.start(new Intent(context, SettingsActivity.class));
        // The first click turns live notifications off; the second, at the end, turns them back
        // on.
        settings.findViewById(R.id.id_settings_live_notify_checkbox).performClick();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        server.server().set("rooms", 1, "live", BooleanNode.TRUE);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // time enough for a poll to come back, had one gone out
        long end = System.currentTimeMillis() + 2000;
        // Pumps the looper every 20 ms for two seconds, so that a poll reply which did arrive
        // would be handled before the check.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(null, shadowOf(manager).getNotification(18));

        settings.findViewById(R.id.id_settings_live_notify_checkbox).performClick();
        waitForTheNotification(manager);
    }
}
