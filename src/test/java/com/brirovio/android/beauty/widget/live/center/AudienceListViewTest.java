/*
 * Tests the live room's fans tab as seen by the room admin (the tester) and by an ordinary viewer
 * (the poor user, 路人甲, id 1002). openAudience logs a user in, starts room 2001 and opens the tab,
 * advancing the main looper until a given viewer's row appears. Tapping a row opens a user card,
 * whose buttons set the chat target, open a mute dialog or start a private chat. Tests that switch
 * users mid-way repeat the tearDown steps inline before reopening. Event listeners registered
 * during a test are unregistered against a snapshot taken in setUp.
 */
package com.brirovio.android.beauty.widget.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;
import com.brirovio.android.beauty.lib.widget.dialog.MessageDialog;
import com.brirovio.android.beauty.lib.widget.dialog.MuteDialog;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.net.URL;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room's audience list (the fans tab of the centre area) as the room's admin uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceListViewTest {

    @Rule
    public ServerRule server = new ServerRule();

    private ActivityController<LiveActivity> controller;
    /**
     * Listeners registered before the test; tearDown keeps these and unregisters every other one.
     */
    private Set<DataListener> listenersBefore;

    @Before
    public void setUp() throws Exception {
        listenersBefore = EventListeners.registered();
        AppSetup.forgetLastClick();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Drives the activity through pause, stop and destroy in lifecycle order, so its views
            // and listeners are released before the static state is reset.
            controller.pause().stop().destroy();
        }
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
        EventListeners.unregisterAllBut(listenersBefore);
    }

    /** The tester (an admin of room 2001) enters the room and opens the centre area's fans tab. */
    private ListView openAudience() {
        return openAudience("tester@example.com", "路人甲");
    }

    /** The user signs in, enters room 2001 and opens the fans tab once the viewer's row shows. */
    private ListView openAudience(String email, final String viewer) {
        GiftSender.loginWithCredentials(email, "123456");
        // Also waits for the user info, because the row, card and level checks use the signed-in
        // user's cached details.
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LoginHelper.isLoggedIn() && UserInfoHelper.getUserInfo() != null;
            }
        });
        controller = LiveRoom.start(2001, "小美");
        LiveActivity activity = controller.get();
        activity.findViewById(R.id.id_fans_list).performClick();
        // Runs the work posted by the tab click, so the AudienceListView exists before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        final ListView audience = Screens.find(activity.getWindow().getDecorView(), AudienceListView.class).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper by 100 ms, so delayed UI work runs while the
                // server answers.
                shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                // Requires the cached audience result as well as the row, so later checks on room
                // state see the loaded list.
                return rowOf(audience, viewer) >= 0 && LiveRoomState.getAudienceResult() != null;
            }
        });
        return audience;
    }

    /** The list position of the row that shows the name, or -1. */
    private static int rowOf(ListView list, String name) {
        // Builds each row through the adapter with no convertView, so every call makes a fresh
        // view and needs no layout pass. Rows without a name field, such as the family header, are
        // skipped by the null check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.id_rank_user_name);
            if (text != null && name.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static UserCardDialog tap(ListView list, String name) {
        int position = rowOf(list, name);
        // Clicks a freshly built row at the found position, with an item id of 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The click must open a user card and leave it showing.
        assertTrue(shown instanceof UserCardDialog && shown.isShowing());
        return (UserCardDialog) shown;
    }

    /** The text of each row of the room's integrated chat. */
    @Test
    public void theRoomsViewersAreListedAndTheCardMakesOneTheChatTarget() {
        final ListView audience = openAudience();
        // the families that spent most on the star head the list
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Position 0 is the family header; it becomes visible once the family ranking has
                // loaded.
                View header = audience.getAdapter().getView(0, null, audience);
                return header.getVisibility() == View.VISIBLE
                        && "星光家族".equals(((TextView) header.findViewById(R.id.family_name)).getText().toString());
            }
        });
        // The tester is an admin of room 2001, so that row shows the manager badge and the plain
        // viewer's row does not.
        View admin = audience.getAdapter().getView(rowOf(audience, "测试用户"), null, audience);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.id_manager).getVisibility());
        assertEquals(View.GONE, audience.getAdapter().getView(rowOf(audience, "路人甲"), null, audience)
                .findViewById(R.id.id_manager).getVisibility());
        UserCardDialog card = tap(audience, "路人甲");
        assertEquals("路人甲", ((TextView) card.findViewById(R.id.nick_name)).getText().toString());
        card.findViewById(R.id.public_chat).performClick();
        // 1002 is the poor user's id, the account the second half of the mute and private-chat
        // tests signs in with.
        assertEquals(1002, LiveRoomState.getMessageTo().getId());
        assertEquals("路人甲", ((TextView) controller.get().findViewById(R.id.id_target_name)).getText().toString());
    }

    @Test
    public void theAdminMutesAViewerFromTheCardAndTheRoomIsTold() throws Exception {
        ListView audience = openAudience();
        final Activity activity = controller.get();
        // Before the mute, the chat holds no row naming the viewer, so the row awaited below comes
        // from the mute.
        assertFalse(LiveRoom.chatOf(activity, R.id.integrated_channels_chat_window).toString().contains("路人甲"));
        tap(audience, "路人甲").findViewById(R.id.mute).performClick();
        Dialog mute = ShadowDialog.getLatestDialog();
        assertTrue(mute instanceof MuteDialog && mute.isShowing());
        mute.findViewById(R.id.mute_1_hour).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The confirmation dialog appears only after the server has answered the mute
                // request.
                return ShadowDialog.getLatestDialog() instanceof MessageDialog;
            }
        });
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString();
        assertTrue(text, text.contains("路人甲"));
        waitForRow(activity, "路人甲");

        // 路人甲 enters the room again and is still muted, until the admin recovers him
        controller.pause().stop().destroy();
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
        AppSetup.forgetLastClick();
        openAudience("poor@example.com", "测试用户");
        waitForRow(controller.get(), "您已被禁言");
        // A muted viewer's room is paused after the mute notice shows.
        assertTrue(LiveRoomState.isRoomPaused());
        // The admin lifts the mute directly on the server for room 2001 and user 1002. Reading the
        // response to the end makes sure the request has completed.
        StringUtils.readString(new URL(ApiUrls.getServerUrl() + "manage/recover/" + AppSetup.token("tester@example.com")
                + "/2001/1002").openStream());
        waitForRow(controller.get(), controller.get().getString(R.string.recover_prompt));
        assertFalse(LiveRoomState.isRoomPaused());
    }

    /**
     * Waits until some row of the integrated chat contains the text as a substring; exact rows are
     * not required.
     */
    private static void waitForRow(final Activity activity, final String text) {
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String row : LiveRoom.chatOf(activity, R.id.integrated_channels_chat_window)) {
                    if (row.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void onlyAUserAboveLevelThreeMakesAViewerThePrivateTarget() throws Exception {
        // the tester spent 52000 coins (level 5)
        ListView audience = openAudience();
        tap(audience, "路人甲").findViewById(R.id.private_chat).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1002, LiveRoomState.getMessageTo().getId());
        // A private target locks the room and checks the secret-speak toggle, as well as setting
        // the target name.
        assertTrue(LiveRoomState.isRoomLocked());
        assertEquals("路人甲", ((TextView) controller.get().findViewById(R.id.id_target_name)).getText().toString());
        assertTrue(((CheckedTextView) controller.get().findViewById(R.id.id_secret_speak)).isChecked());

        controller.pause().stop().destroy();
        // Cleared so that, if the second sign-in fails, tearDown does not destroy the already
        // destroyed activity again.
        controller = null;
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
        // Resets the recorded toasts, so the latest toast checked below comes from the level-0
        // user's click.
        ShadowToast.reset();
        AppSetup.forgetLastClick();
        // 路人甲 spent nothing (level 0)
        audience = openAudience("poor@example.com", "测试用户");
        // Confirms that the second sign-in really is user 1002 before asserting on that user's
        // rights.
        assertEquals(1002, UserInfoHelper.getUserInfo().getData().getId());
        UserCardDialog card = tap(audience, "测试用户");
        card.findViewById(R.id.private_chat).performClick();
        shadowOf(getMainLooper()).idle();
        // A level-0 user gets the too-low toast, the card closes, and neither a target nor the
        // lock is set.
        assertEquals(controller.get().getString(R.string.vipLevelTooLow), ShadowToast.getTextOfLatestToast());
        assertFalse(card.isShowing());
        assertNull(LiveRoomState.getMessageTo());
        assertFalse(LiveRoomState.isRoomLocked());
    }
}
