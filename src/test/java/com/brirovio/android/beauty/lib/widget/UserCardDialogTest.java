/*
 * Checks the two cases in which UserCardDialog shows no card and toasts a reason instead. setUp
 * loads room 2001 into LiveRoomState from an intent and gives it an audience result that lists
 * user 1003. signInAs caches a UserInfoResult under "UserInfo". tearDown clears both, because they
 * are static and would leak into other tests. A card for the signed-in user is expected to toast
 * self_selected. A card requested while the audience result is null is expected to toast
 * audience_unavailable.
 */
package com.brirovio.android.beauty.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.model.AudienceResult;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.lansabex.android.sdk.lib.util.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The Application does the set-up until the manifest names it.
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class UserCardDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                .putExtra("is_live", true));
        // user 1003 is one of the room's managers
        LiveRoomState.setAudienceResult(JsonUtils.fromJson(
                "{\"code\":1,\"data\":{\"users\":[{\"_id\":1003,\"nick_name\":\"房管\"}]}}", AudienceResult.class));
    }

    @After
    public void tearDown() {
        // Both the cache and LiveRoomState outlive the test instance, so they are cleared after
        // every test.
        CacheUtils.getObjectCache().remove("UserInfo");
        LiveRoomState.resetState();
    }

    /**
     * Parses a minimal UserInfoResult JSON that carries only a code, the given id, a fixed
     * nickname and the given vip, and stores it under the cache key that tearDown removes.
     */
    private static void signInAs(long id, int vip) {
        CacheUtils.getObjectCache().put("UserInfo", JsonUtils.fromJson("{\"code\":1,\"data\":{\"_id\":" + id
                + ",\"nick_name\":\"我\",\"vip\":" + vip + "}}", UserInfoResult.class));
    }

    /**
     * showUser is called at once, so the returned dialog can be checked with isShowing. A refused
     * user must leave it hidden.
     */
    private UserCardDialog card(long id, StatKeys.VipType vip) {
        UserCardDialog dialog = new UserCardDialog(activity);
        dialog.showUser(new ChatUserInfo(id, "路人甲", vip, 0, 0, false));
        return dialog;
    }

    // A card that passes these checks reads VipLevelUtil's level table, which is still empty.
    @Test
    public void noCardForOneselfOrWithoutTheRoomsManagers() {
        // Signing in as 1003 makes the first card one for oneself, even though 1003 is also in the
        // room's audience list.
        signInAs(1003, 0);
        assertFalse(card(1003, StatKeys.VipType.NONE).isShowing());
        assertEquals(activity.getString(R.string.self_selected), ShadowToast.getTextOfLatestToast());
        // Once the audience result is cleared, even another user, 1002, gets no card.
        LiveRoomState.setAudienceResult(null);
        assertFalse(card(1002, StatKeys.VipType.NONE).isShowing());
        assertEquals(activity.getString(R.string.audience_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
