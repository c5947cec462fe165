/*
 * Robolectric tests send gifts through GiftListDialog in live room 2001 against ServerRule's
 * server. Signing in puts the user's token into the object cache, then loads the user's info and
 * the gift list, which the dialog reads. A second user joins the room over a SocketClient and
 * records the raw messages in heard. The sent gift comes back to that user as a gift notice, and
 * the balance drops by the gift's cost. tearDown idles so that requests still running can finish,
 * then removes the cached state and closes the watcher.
 */
package com.brirovio.android.beauty.widget.live.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.socket.SocketClient;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The Application does the set-up until the manifest names it.
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class GiftListDialogTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A plain Activity that hosts the dialog and is the context for the user info refresh.
     */
    private Activity activity;
    /**
     * Set only by the test that listens to the room; tearDown closes it when present.
     */
    private SocketClient watcher;
    /**
     * Raw messages the watcher hears, in arrival order; the first is "open".
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Room and star share id 2001, the id the gift target is given below.
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                .putExtra("star_nick_name", "小美").putExtra("is_live", true));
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
        CacheUtils.getObjectCache().remove("GiftList");
        LiveRoomState.resetState();
        if (watcher != null) {
            // The listener is cleared before closing, so messages from the closing socket do not
            // reach heard.
            watcher.setListener(null);
            watcher.close();
        }
    }

    /** The signed-in state the room starts from: the token, the user's info and the gift list. */
    private void signIn(String userName) throws Exception {
        // The token must be cached before the refresh and the gift list load, since both run as
        // this user.
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token(userName));
        GiftSender.refreshUserInfo(activity, false, false, false, false, false, false);
        GiftSender.loadGiftListResult();
        // Waits for both loads; the dialog needs the gift list, and coins() needs the user info.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoHelper.getUserInfo() != null && GiftUtils.getGiftListResult() != null;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        ServerRule.waitFor(condition);
    }

    private static long coins() {
        // Reads the cached balance, so it changes only when the user info in the cache is
        // replaced.
        return UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount();
    }

    private GiftListDialog openDialogSending(int count) {
        GiftListDialog dialog = new GiftListDialog(activity);
        // The dialog is shown and the looper idled before the target and count are set, so that
        // its views are built.
        dialog.show();
        ShadowLooper.idleMainLooper();
        Message.To star = new Message.To();
        star.setId(2001);
        star.setNickName("小美");
        dialog.setTarget(star);
        ((EditText) dialog.findViewById(R.id.count_edit)).setText(String.valueOf(count));
        // Idling lets the dialog take in the new count before the send button is pressed.
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.send_button).performClick();
        return dialog;
    }

    @Test
    public void aGiftSentSpendsTheCoinsAndComesBackAsTheRoomsGiftNotice() throws Exception {
        // The watcher is a second account, so the notice has to come through the room rather than
        // from the sender's own state.
        watcher = LiveRoom.watch(2001, AppSetup.token("poor@example.com"), heard);
        signIn("tester@example.com");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains("open");
            }
        });
        // The tester account starts with 10000 coins.
        assertEquals(10000, coins());

        // the first gift of the first category: 玫瑰, 1 coin each
        openDialogSending(10);

        // 10 roses at 1 coin each cost 10, so 10000 drops to 9990; a second message means the
        // notice has arrived after "open".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() > 1 && coins() == 9990;
            }
        });
        // heard.get(1) is the first message after "open".
        JSONObject notice = new JSONObject(heard.get(1));
        assertEquals("gift.notify", notice.getString("action"));
        JSONObject gift = notice.getJSONObject("data").getJSONObject("gift");
        assertEquals("玫瑰", gift.getString("name"));
        assertEquals(10, gift.getInt("count"));
        assertEquals("测试用户", notice.getJSONObject("data").getJSONObject("from").getString("nick_name"));
    }

    @Test
    public void aCountOfNoneIsToldAndTheDialogStaysOpenToMendIt() throws Exception {
        signIn("tester@example.com");

        // A count of 0 must be refused before sending, with the dialog kept open so the count can
        // be changed.
        GiftListDialog dialog = openDialogSending(0);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.invalidGiftCount), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void tooFewCoinsSendsNothing() throws Exception {
        signIn("poor@example.com");
        // This account holds 10 coins, so 11 roses at 1 coin each, 11 in all, are more than it
        // holds.
        assertEquals(10, coins());

        openDialogSending(11);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.coin_not_enough), ShadowToast.getTextOfLatestToast());
        // the server still holds the whole balance
        CacheUtils.getObjectCache().remove("UserInfo");
        GiftSender.refreshUserInfo(activity, false, false, false, false, false, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoHelper.getUserInfo() != null;
            }
        });
        assertEquals(10, coins());
    }
}
