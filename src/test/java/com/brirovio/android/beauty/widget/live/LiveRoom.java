package com.brirovio.android.beauty.widget.live;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.ServerRule;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The live room as a signed-in user enters it from a room list, and what the room leaves in the
 * process-wide state afterwards (its EventCenter listeners, the user, the cached seats).
 */
final class LiveRoom {

    private final Set<DataListener> listenersBefore;
    private ActivityController<LiveActivity> controller;

    LiveRoom() throws Exception {
        listenersBefore = registeredListeners();
        // a room entered by an earlier test counts as a tap just before, which the guard ignores
        Field lastClick = AppHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    static void logIn(String userName) {
        GiftSender.loginWithCredentials(userName, "123456");
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
    }

    /** Enters the room and waits until its socket is open and the star's info is loaded. */
    LiveActivity enter(long roomId, String nickName) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppHelper.enterRoom(list, new StarRoomInfo(true, roomId, roomId, "", "", nickName, 0, 0, "", 0, 0, 0),
                LiveActivity.class, StarZoneActivity.class);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertNotNull(started);
        controller = Robolectric.buildActivity(LiveActivity.class, started).setup();
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LiveRoomState.getPlayer() != null && LiveRoomState.getPlayer().isConnected()
                        && LiveRoomState.getStarInfo() != null;
            }
        });
        return controller.get();
    }

    void leave() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LoginHelper.clearUserCache();
        CacheUtils.getObjectCache().remove("SofaData");
        CacheUtils.getObjectCache().remove("GiftList");
        for (DataListener listener : registeredListeners()) {
            if (!listenersBefore.contains(listener)) {
                EventCenter.getInstance().unregister(listener);
            }
        }
    }

    /** The first view of the type under the root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Set<DataListener> registeredListeners() throws Exception {
        Field field = EventCenter.class.getDeclaredField("registrations");
        field.setAccessible(true);
        Set<DataListener> listeners = Collections.newSetFromMap(new IdentityHashMap<DataListener, Boolean>());
        synchronized (EventCenter.getInstance()) {
            for (Object list : ((Map<?, ?>) field.get(EventCenter.getInstance())).values()) {
                for (Object registration : (List<?>) list) {
                    Field listener = registration.getClass().getDeclaredField("listener");
                    listener.setAccessible(true);
                    listeners.add((DataListener) listener.get(registration));
                }
            }
        }
        return listeners;
    }
}
