/*
 * Robolectric tests change the nick name, first through SetNickNameActivity opened from
 * UserZoneActivity, then through the live room menu's dialog. Both paths are checked against the
 * first user row in the server's "users" snapshot. Every activity started through start is
 * recorded in controllers, and tearDown drives each one through pause, stop and destroy. tearDown
 * then resets the live room state and the login cache, so nothing carries into the next test.
 * Invalid input is checked to give a toast, keep the screen or dialog open, and leave the server's
 * name unchanged.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StarRoomService;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.live.LiveMenuDialog;
import com.brirovio.android.beauty.widget.live.menu.LiveMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the nick name: from my profile, and from the live room's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SetNickNameActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Every activity started by start is added here so tearDown can destroy it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Destroyed before the static state is reset, so no screen is still live over cleared
            // state.
            controller.pause().stop().destroy();
        }
        LiveRoomState.resetState();
        LoginHelper.clearUserCache();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start and resume before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private String serverNickName() {
        // Reads the first row of the server's users snapshot; the tests treat that row as the user
        // who is logged in, whose name starts as 测试用户.
        return server.server().snapshot("users").get(0).path("nick_name").asText();
    }

    private void waitForServerNickName(final String nickName) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nickName.equals(serverNickName());
            }
        });
    }

    private SetNickNameActivity openFromProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in first, since the profile screen reads the cached user.
        AppSetup.logIn(context);
        UserZoneActivity zone = start(UserZoneActivity.class, new Intent(context, UserZoneActivity.class));
        zone.findViewById(R.id.layout_nickname).performClick();
        // The profile click only queued an intent; it is launched through start so that tearDown
        // also destroys it.
        return start(SetNickNameActivity.class, shadowOf(zone).getNextStartedActivity());
    }

    private static Dialog nickNameDialogInTheRoom(long roomId) {
        // The same id serves as room and star, and is_live marks the room as live; loadStarInfo
        // needs this state, and the wait below holds until the star info arrives.
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", roomId).putExtra("star_id", roomId).putExtra("is_live", true));
        StarRoomService.loadStarInfo();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRoomState.getStarInfo() != null;
            }
        });
        // A plain Activity hosts the menu dialog; it is not added to controllers.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // Picking MODIFY_NICKNAME opens the nick name dialog, which getLatestDialog then returns.
        new LiveMenuDialog(room).onValueSelected(null, null, 1, "", "", 0, LiveMenuItem.MODIFY_NICKNAME);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theNickNameIsChangedOnTheServerFromTheProfileAndFromTheLiveRoomMenu() {
        SetNickNameActivity setNickName = openFromProfile();
        EditText field = (EditText) setNickName.findViewById(R.id.id_nickname_edittext);
        assertEquals("测试用户", field.getText().toString());
        field.setText("新的昵称");
        setNickName.findViewById(R.id.id_set_nickname_btn).performClick();
        // The screen finishes on the click itself, without waiting for the server.
        assertTrue(setNickName.isFinishing());
        // the finished screen is closed before the server answers
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        waitForServerNickName("新的昵称");
        SetPasswordActivityTest.waitForToast("修改昵称成功");

        // Clears the recorded toasts so the later waitForToast can only match the toast from the
        // room dialog.
        ShadowToast.reset();
        Dialog dialog = nickNameDialogInTheRoom(2001);
        ((EditText) dialog.findViewById(R.id.id_new_nickname_edittext)).setText("直播间里的昵称");
        dialog.findViewById(R.id.button_primary).performClick();
        waitForServerNickName("直播间里的昵称");
        assertFalse(dialog.isShowing());
        SetPasswordActivityTest.waitForToast("修改昵称成功");
        // A successful change from the dialog also updates the cached user info.
        assertEquals("直播间里的昵称", UserInfoHelper.getUserInfo().getData().getNickName());
    }

    @Test
    public void anInvalidNickNameIsNotSent() {
        SetNickNameActivity setNickName = openFromProfile();
        ((EditText) setNickName.findViewById(R.id.id_nickname_edittext)).setText("昵称 有空格!");
        setNickName.findViewById(R.id.id_set_nickname_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(setNickName.getString(R.string.format_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(setNickName.isFinishing());

        Dialog dialog = nickNameDialogInTheRoom(2001);
        ((EditText) dialog.findViewById(R.id.id_new_nickname_edittext)).setText("");
        dialog.findViewById(R.id.button_primary).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(setNickName.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refused attempt reached the server.
        assertEquals("测试用户", serverNickName());
        dialog.dismiss();
    }
}
