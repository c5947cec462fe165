/*
 * Exercises LiveActivity for room 2001 as the tester. It covers playback of the named stream, chat
 * from another socket user, the notification on leaving, listener cleanup on close, slot wins,
 * emoticons, the message length limit and private chat targeting. enter logs in, starts the room
 * through LiveRoom.start and waits until LiveRoomState's player is connected. The controller it
 * keeps is torn down in tearDown unless destroyRoom already did it. Other users join as
 * SocketClients kept in others, and their listeners are dropped before closing so no late message
 * reaches a finished test. Foreground or background is set by giving the activity manager shadow
 * one process with a chosen importance.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LevelConfig;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionGridView;
import com.brirovio.android.beauty.lib.widget.gif.GifSpan;
import com.brirovio.android.beauty.lib.widget.slotgame.SlotGameDialog;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The live room as a user enters it from a room list.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    // The room's views stay registered with the process-wide EventCenter; later tests in this
    // process must not get their events.
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sockets opened by otherUser, closed in tearDown.
     */
    private final List<SocketClient> others = new ArrayList<SocketClient>();
    /**
     * Set by enter; destroyRoom sets it to null so tearDown does not destroy the room a second
     * time.
     */
    private ActivityController<LiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppSetup.forgetLastClick();
    }

    @After
    public void tearDown() throws Exception {
        for (SocketClient client : others) {
            // The listener is dropped before close so messages still in flight find no one to
            // deliver to.
            client.setListener(null);
            client.close();
        }
        if (controller != null) {
            // The lifecycle is wound down in the order a real activity goes, pause, stop, destroy.
            controller.pause().stop().destroy();
        }
        LoginHelper.clearUserCache();
    }

    /**
     * Joins the room as another user with that user's token; heard collects what the socket
     * receives, and waitOpen holds until it is open, so writes go out only after joining.
     */
    private SocketClient otherUser(String userName, long roomId) throws Exception {
        List<String> heard = new ArrayList<String>();
        SocketClient client = LiveRoom.watch(roomId, AppSetup.token(userName), heard);
        others.add(client);
        LiveRoom.waitOpen(heard);
        return client;
    }

    private LiveActivity enter(long roomId, String nickName) {
        LiveRoom.logIn("tester@example.com");
        controller = LiveRoom.start(roomId, nickName);
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A connected player means the room has joined the server, not merely been
                // created.
                return LiveRoomState.getPlayer() != null && LiveRoomState.getPlayer().isConnected();
            }
        });
        return controller.get();
    }

    /** The player starts 150 ms after the stream URL is known, so the looper clock moves on too. */
    private static void waitUntilPlaying(final LiveActivity activity) {
        // Each poll moves the looper clock 50 ms, so three polls cover the 150 ms delay.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                return ((VideoView) activity.findViewById(R.id.id_video_view)).getVideoPath() != null;
            }
        });
    }

    @Test
    public void theRoomPlaysTheStreamTheServerNames() {
        final LiveActivity activity = enter(2001, "小美");
        waitUntilPlaying(activity);
        // The path must be exactly the stream the server names for room 2001.
        assertEquals("http://127.0.0.1:8787/live/2001.flv?k=stub",
                ((VideoView) activity.findViewById(R.id.id_video_view)).getVideoPath());
    }

    @Test
    public void aMessageFromAnotherUserShowsInTheRoomsChat() throws Exception {
        final LiveActivity activity = enter(2001, "小美");
        SocketClient other = otherUser("poor@example.com", 2001);
        other.write("{\"msg\":{\"content\":\"主播好\",\"level\":0},\"userId\":0}");
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String row : LiveRoom.chatOf(activity, R.id.public_chat_window)) {
                    if (row.contains("路人甲") && row.contains("主播好")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void leavingTheRoomWhilePlayingPostsTheOngoingNotification() {
        final LiveActivity activity = enter(2001, "小美");
        waitUntilPlaying(activity);
        // The user leaves for another app: its process is no longer in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        // One second of looper time lets any delayed work after stop run before the notification
        // is looked for.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        // Coming back to the room takes the notification away again.
        controller.start().resume();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** The user's app process, as the activity manager ranks it. */
    private void appIs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Closes the room for good. */
    private void destroyRoom() {
        controller.pause().stop().destroy();
        controller = null;
    }

    @Test
    public void aClosedRoomLeavesNoneOfItsViewsRegisteredWithTheEventCenter() {
        // Listeners registered before entering are set aside, and of the new ones only the room's
        // own view classes named below count, so listeners registered elsewhere do not fail the
        // test.
        Set<DataListener> before = EventListeners.registered();
        enter(2001, "小美");
        destroyRoom();
        List<String> left = new ArrayList<String>();
        for (DataListener listener : EventListeners.registered()) {
            if (!before.contains(listener)) {
                left.add(listener.getClass().getSimpleName());
            }
        }
        left.retainAll(Arrays.asList("LiveTitleView", "FocusStarView", "VideoArea", "VideoStatePromptView",
                "StarFeatherCountView", "UserFeatherView", "GiftAnimationView", "LiveBroadcastView2",
                "MarqueeMessageView", "WeekStarIconListView", "SendGiftIcon", "SofaView", "LiveCenterArea",
                "ChatWindow", "LiveBottomArea", "RecorderButton"));
        // Empty means every named view unregistered itself when the room was destroyed.
        assertEquals(Collections.<String>emptyList(), left);
    }

    @Test
    public void aRoomClosedWhileTheAppStaysInFrontPostsNoNotificationWhenTheAppLaterLeaves() {
        LiveActivity activity = enter(2001, "小美");
        waitUntilPlaying(activity);
        // another screen of the app comes in front of the playing room, which is then closed
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        controller.pause().stop();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The room is destroyed while the app is still in front; sending the app to the background
        // afterwards and idling another second must post nothing for a room that is gone.
        destroyRoom();
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        NotificationManager manager = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aSlotWinInTheRoomShowsInItsChat() {
        LiveActivity activity = enter(2001, "小美");
        SlotGameDialog slot = new SlotGameDialog(activity);
        slot.show();
        // the first play of data.json's slot rewards wins the coin (星币)
        slot.findViewById(R.id.id_slot_start_btn).performClick();
        LiveRoom.waitForChat(activity, "测试用户赢得星币");
        slot.dismiss();
    }

    /**
     * Depth-first search for the first ExpressionGridView, the panel's first page; null if there
     * is none.
     */
    private static ExpressionGridView firstPage(View view) {
        if (view instanceof ExpressionGridView) {
            return (ExpressionGridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpressionGridView page = firstPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    @Test
    public void anEmoticonChosenFromThePanelShowsAsItsImageInTheChat() {
        final LiveActivity activity = enter(2001, "小美");
        activity.findViewById(R.id.id_expression).performClick();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View panel = activity.findViewById(R.id.id_expression_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ExpressionGridView page = firstPage(panel);
        // Item 0 puts its code /微笑 into the input box.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        assertEquals("/微笑", ((EditText) activity.findViewById(R.id.input_box)).getText().toString());
        // every emoticon's image is there for the panel and the chat: the span reads the same file
        for (int i = 0; i < activity.getResources().getStringArray(R.array.expressions).length; i++) {
            // For every index, getExpressionPath and getGif must give the same path, and that file
            // must exist and decode as a bitmap.
            assertEquals(LevelConfig.getExpressionPath(activity, i), LevelConfig.getGif(activity, i));
            assertTrue(new File(LevelConfig.getGif(activity, i)).exists());
            assertNotNull(BitmapFactory.decodeFile(LevelConfig.getGif(activity, i)));
        }

        // After sending, the tester's chat row must hold exactly one GifSpan, covering the /微笑
        // code.
        activity.findViewById(R.id.id_send_message_button).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.public_chat_window);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    CharSequence row = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chat_text)).getText();
                    if (row.toString().contains("测试用户")) {
                        Spanned text = (Spanned) row;
                        GifSpan[] images = text.getSpans(0, text.length(), GifSpan.class);
                        assertEquals(1, images.length);
                        assertEquals("/微笑", text.subSequence(text.getSpanStart(images[0]), text.getSpanEnd(images[0])).toString());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aCharacterTypedIntoTheMiddleOfAMessageAtTheLimitIsDroppedAndTheEndKept() {
        LiveActivity activity = enter(2001, "小美");
        EditText input = (EditText) activity.findViewById(R.id.input_box);
        StringBuilder full = new StringBuilder();
        // Fills the box to exactly the user's maximum length with a repeating a to z run; a limit
        // of 30, for example, gives the 26 letters then abcd.
        for (int i = 0; i < UserInfoHelper.getUserInfo().getData().getMaxMessageLength(); i++) {
            full.append((char) ('a' + i % 26));
        }
        input.setText(full);
        // One more character in the middle would exceed the limit by one; it is dropped and the
        // text, end included, stays as it was.
        input.getText().insert(full.length() / 2, "!");
        assertEquals(full.toString(), input.getText().toString());
    }

    @Test
    public void pickingATargetAfterChoosingPrivateChatKeepsTheRoomLocked() {
        LiveActivity activity = enter(2001, "小美");
        // the private chat button of 路人甲's user card
        EventCenter.getInstance().post(EventType.PRIVATE_MESSAGE,
                new ChatUserInfo(1002, "路人甲", StatKeys.VipType.NONE, 0, 0, false));
        // The target row opens a popup of chat targets whose rows are plain TextViews.
        activity.findViewById(R.id.layout_target).performClick();
        ListView targets = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        TextView picked = null;
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            TextView row = (TextView) targets.getAdapter().getView(i, null, targets);
            if ("路人甲".equals(row.getText().toString())) {
                picked = row;
            }
        }
        // picked stays null if 路人甲 is not listed, and the click then throws.
        picked.performClick();
        // After the pick the secret speak toggle stays checked and the room stays locked.
        assertTrue(((CheckedTextView) activity.findViewById(R.id.id_secret_speak)).isChecked());
        assertTrue(LiveRoomState.isRoomLocked());
    }
}
