/*
 * Covers sharing a room end to end: the share entry of a title menu opens ShareSelectDialog, and
 * picking a platform leads either to ShareContentDialog or to the platform's own app. For Weibo,
 * the server's shares table records each post. The two Weibo tests differ in whether a token is
 * saved first, which decides whether Weibo sign-in is started for a result before the content
 * dialog appears. tearDown undoes the process-wide state a room leaves behind: the activity,
 * queued looper work, the cached user and LiveRoomState. The EventListeners rule removes the
 * listeners the room's views registered.
 */
package com.brirovio.android.beauty.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.activity.StarZoneActivity;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.StarRoomInfo;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.share.auth.AuthHandler;
import com.brirovio.android.beauty.share.dialog.ShareContentDialog;
import com.brirovio.android.beauty.share.dialog.ShareSelectDialog;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Menus;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.live.title.LiveTopMenu;
import com.fasterxml.jackson.databind.JsonNode;
import com.sina.weibo.stub.WeiboSignInActivity;
import com.sina.weibo.stub.WeiboStatusService;

import java.io.File;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing the room from its title menu: to Sina Weibo, for a user whose Weibo sign-in is kept, the
 * post carries the room's text, link and picture, and the server is told of the share; for a user
 * without one, Weibo's sign-in comes first and its token is kept; to WeChat,
 * the room hands WeChat the star and the link and hears back when WeChat returns to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFromRoomTest {

    /**
     * The room's picture address is given to StarRoomInfo, and the Weibo post must carry it
     * unchanged as its image.
     */
    private static final String COVER = "http://127.0.0.1:8787/img/room/2001.png";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Ordered inside ServerRule, so the listeners the test added are taken off before the server
     * rule finishes.
     */
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    /**
     * Set only by enterRoom; the first Weibo test never builds a LiveActivity, which is why
     * tearDown checks it for null.
     */
    private ActivityController<LiveActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the room through the end of its lifecycle in order before the next test
            // starts.
            controller.pause().stop().destroy();
        }
        // One idle runs only the tasks already queued; repeating it lets tasks those tasks post
        // run as well, so little of this room's work is left for the next test.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        // The user and the room state are process-wide, so each test logs in and enters a room
        // afresh.
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
    }

    private static void waitForDialog(final Class<? extends Dialog> type) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a dialog of the wanted type that is still showing counts, so each step
                // waits for the dialog it opens itself and not for one that was dismissed.
                Dialog shown = ShadowDialog.getLatestDialog();
                return type.isInstance(shown) && shown.isShowing();
            }
        });
    }

    @Test
    public void aWeiboShareFromTheRoomIsPostedAndReported() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        AppSetup.logIn(room);
        // the room as the room list enters it
        AppHelper.startRoomActivity(room, new StarRoomInfo(true, 2001, 2001, "", COVER, "小美", 0, 0, "", 1280, 5, 0),
                LiveActivity.class);
        // startRoomActivity only records the intent and no LiveActivity is created here;
        // loadFromIntent fills LiveRoomState from that intent, so the menu's share has a room to
        // describe.
        LiveRoomState.loadFromIntent(shadowOf(room).getNextStartedActivity());
        // the user signed in to Weibo before: the token the sign-in left
        Bundle token = new Bundle();
        token.putString("access_token", "weibo-test-token");
        token.putString("expires_in", "3600");
        token.putString("openid", "1000001");
        // With a token already saved, the Weibo auth handler treats the user as signed in, so
        // picking Weibo goes straight to the content dialog without a sign-in.
        ShareHandlerFactory.createAuthHandler(SharePlatform.SINA_WEIBO, room).saveToken(room, token);

        LiveTopMenu menu = new LiveTopMenu(room);
        // The menu is built over the bare activity and anchored to its decor view, and its share
        // entry is then picked by the title it shows.
        menu.showMenu(room.getWindow().getDecorView());
        Menus.pick(menu, "分享");
        waitForDialog(ShareSelectDialog.class);
        // Grid entries are matched by the same localized platform name the dialog displays.
        Menus.pick((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.id_share_select),
                room.getString(R.string.sina_weibo));
        waitForDialog(ShareContentDialog.class);
        Dialog content = ShadowDialog.getLatestDialog();
        // The editable body is pre-filled from share_message_body_txt with the star's nickname;
        // the posted status must start with that body and end with the room link.
        String body = room.getString(R.string.share_message_body_txt, "小美");
        assertEquals(body, ((EditText) content.findViewById(R.id.id_share_content_edit)).getText().toString());
        // The right button of the title bar sends the share.
        content.findViewById(R.id.share_dialog_title_bar_right_btn).performClick();

        // The toast, status and image are checked only after the server has recorded the reported
        // share.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server().snapshot("shares").size() > 0;
            }
        });
        assertEquals(room.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        String status = WeiboStatusService.getLastStatus();
        assertTrue(status, status.startsWith(body));
        assertTrue(status, status.endsWith("share.html?room=2001"));
        assertEquals(COVER, WeiboStatusService.getLastImageUrl());
        JsonNode share = server.server().snapshot("shares").get(0);
        // The reported share names the id of the logged-in test account and the StatKeys code for
        // the platform.
        assertEquals(1001, share.path("user_id").asLong());
        assertEquals(StatKeys.Platform.SINA_WEIBO.getValue(), share.path("platform").asInt());
    }

    /** A logged-in user enters the room from the room list. */
    private LiveActivity enterRoom() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        AppSetup.logIn(list);
        // Without this, entering right after an earlier test's room entry would count as a double
        // tap and nothing would be started.
        AppSetup.forgetLastClick();
        AppHelper.enterRoom(list, new StarRoomInfo(true, 2001, 2001, "", COVER, "小美", 0, 0, "", 1280, 5, 0),
                LiveActivity.class, StarZoneActivity.class);
        // Unlike the first Weibo test, this builds the real LiveActivity from the started intent
        // and keeps its controller for tearDown.
        controller = Robolectric.buildActivity(LiveActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** Share from the room's title menu to the platform of that name. */
    private static void shareFromTitleMenu(LiveActivity room, String platform) {
        room.findViewById(R.id.id_live_title).findViewById(R.id.id_menu).performClick();
        // Tapping the title's menu button shows a popup window, and the application's latest popup
        // is that menu.
        Menus.pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "分享");
        waitForDialog(ShareSelectDialog.class);
        Menus.pick((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.id_share_select), platform);
    }

    @Test
    public void aFirstWeiboShareSignsInKeepsTheTokenAndIsPostedAndReported() throws Exception {
        LiveActivity room = enterRoom();
        shareFromTitleMenu(room, room.getString(R.string.sina_weibo));

        // no token kept yet: the room opens Weibo's sign-in and gets its answer back
        ShadowActivity.IntentForResult request = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(WeiboSignInActivity.class.getName(), request.intent.getComponent().getClassName());
        // The sign-in activity is run, and its result code and intent are fed back to the room as
        // Android would deliver them, which lets the room go on to the content dialog.
        Activity signIn = Screens.start(request.intent);
        shadowOf(room).receiveResult(request.intent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());

        waitForDialog(ShareContentDialog.class);
        // A freshly made handler must find the token the sign-in gave, which shows the token was
        // saved and not only held by the room's own handler.
        AuthHandler kept = ShareHandlerFactory.createAuthHandler(SharePlatform.SINA_WEIBO, room);
        kept.authorize(room);
        assertFalse(kept.isExpired());
        assertEquals("weibo-test-token", kept.getAccessToken());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_title_bar_right_btn).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.server().snapshot("shares").size() > 0;
            }
        });
        assertEquals(room.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        JsonNode share = server.server().snapshot("shares").get(0);
        assertEquals(1001, share.path("user_id").asLong());
        assertEquals(StatKeys.Platform.SINA_WEIBO.getValue(), share.path("platform").asInt());
    }

    @Test
    public void aWeChatShareFromTheRoomEndsWhenWeChatComesBackToTheRoom() throws Exception {
        LiveActivity room = enterRoom();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package under WeChat's name with the package manager so the app finds WeChat
        // installed.
        shadowOf(room.getPackageManager()).installPackage(weChat);

        shareFromTitleMenu(room, room.getString(R.string.wechat));
        final ShadowActivity shadowRoom = shadowOf(room);
        final Intent[] sent = new Intent[1];
        // The WeChat intent is started only after work the share runs, including fetching the
        // picture from the image cache, so the test polls for it; the one-slot array carries the
        // intent out of the callable.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                sent[0] = shadowRoom.getNextStartedActivity();
                return sent[0] != null;
            }
        });
        assertEquals("com.tencent.mm", sent[0].getPackage());
        assertEquals("小美", sent[0].getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("小美 http://www.share-site.example/mobile/share.html?room=2001", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        // the room's picture, from the image cache
        File picture = new File(((Uri) sent[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.getPath(), picture.isFile());

        // WeChat comes back to the room once the user has sent the message
        controller.newIntent(new Intent(room, LiveActivity.class));
        ShadowLooper.idleMainLooper();
        assertEquals(room.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // A WeChat share is not reported to the server, so the shares table stays empty.
        assertEquals(0, server.server().snapshot("shares").size());
    }
}
