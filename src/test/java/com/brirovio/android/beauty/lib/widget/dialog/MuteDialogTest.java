/*
 * Runs MuteDialog against a local test server and a live-room socket. setUp signs an admin in
 * through the AccessToken cache and opens a second SocketClient on room 2001, which appends every
 * frame it receives to heard; waitOpen holds until that client is connected. choose opens the
 * dialog for user 1002 and clicks one option. It then waits until both a new frame has arrived and
 * a MessageDialog is showing, and returns the frame parsed as JSON together with the dialog's
 * message text. tearDown drains the main looper before clearing static state and closing the
 * watcher.
 */
package com.brirovio.android.beauty.lib.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The Application does the set-up until the manifest names it.
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class MuteDialogTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Activity activity;
    private SocketClient watcher;
    /**
     * Filled by the watcher. choose reads it by index, so the size taken before a click marks
     * where that click's frame will land.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                .putExtra("is_live", true));
        // the room's admin is signed in
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token("tester@example.com"));
        // The watcher uses a different token from the admin held in the cache, so it receives the
        // room's frames as a separate client.
        watcher = LiveRoom.watch(2001, AppSetup.token("star1@example.com"), heard);
        LiveRoom.waitOpen(heard);
    }

    @After
    public void tearDown() {
        // requests the job set off finish while the server still runs, and the signed-in state
        // lives in static caches that outlast this test
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        CacheUtils.getObjectCache().remove("AccessToken");
        CacheUtils.getObjectCache().remove("UserInfo");
        LiveRoomState.resetState();
        watcher.setListener(null);
        watcher.close();
    }

    /** Clicks one option for user 1002 and returns the room's manage frame and the result text. */
    private Object[] choose(int optionId) throws Exception {
        // Index of the first frame this click can produce.
        final int before = heard.size();
        MuteDialog dialog = new MuteDialog(activity, new ChatUserInfo(1002, "路人甲", StatKeys.VipType.NONE, 0, 0, false));
        dialog.show();
        dialog.findViewById(optionId).performClick();
        // The click must close the dialog at once, before any reply arrives.
        assertTrue(!dialog.isShowing());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Both conditions must hold. The frame shows the action went out to the room, and
                // the MessageDialog carries the result text that is read next.
                return heard.size() > before && shown instanceof MessageDialog && shown.isShowing();
            }
        });
        // Runs posted UI work so the message text is set before it is read.
        ShadowLooper.idleMainLooper();
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        // The first frame after the click is taken as the one the option produced.
        return new Object[] {new JSONObject(heard.get(before)), text};
    }

    @Test
    public void unmuteRecoversTheUser() throws Exception {
        Object[] result = choose(R.id.unmute);
        // Unmute is expected to send the manage.recover action and to end its message with
        // unmute_done.
        assertEquals("manage.recover", ((JSONObject) result[0]).getString("action"));
        assertTrue(((String) result[1]).endsWith(activity.getString(R.string.unmute_done)));
    }
}
