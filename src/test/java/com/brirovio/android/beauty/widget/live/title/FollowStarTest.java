/*
 * Tests the title bar's follow icon in room 2001 for the poor user. A click on FocusStarView
 * follows the star, checked through the cached "FavStarList", the icon resource, LiveStateUtils
 * and the main screen's followed-stars tab. A second click, confirmed in a dialog, unfollows the
 * star. A freshly built view then shows the unfollowed icon. Room state and login are static, so
 * tearDown resets both.
 */
package com.brirovio.android.beauty.widget.live.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.MainActivity;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.model.FavStarListResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LiveStateUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.main.MyFavStarListView;
import com.brirovio.android.beauty.widget.main.page.PlazaPage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Following the room's star from the title bar: what the follow icon asks of the server, and my
 * stars (the cached list and the main screen's 我的关注) once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class FollowStarTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LiveRoomState.resetState();
        LoginHelper.clearUserCache();
    }

    /**
     * Searches the cached followed-star list for the star's user id. Returns null when no list is
     * cached or the star is absent, which the unfollow wait relies on.
     */
    private static FavStarListResult.StarInfo followed(long starId) {
        FavStarListResult list = (FavStarListResult) CacheUtils.getObjectCache().get("FavStarList");
        if (list != null) {
            for (FavStarListResult.StarInfo info : list.getData().getStarInfoList()) {
                if (info.getUser().getId() == starId) {
                    return info;
                }
            }
        }
        return null;
    }

    @Test
    public void aFollowedStarShowsInMyStars() {
        GiftSender.loginWithCredentials("poor@example.com", "123456");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn();
            }
        });
        Intent intent = new Intent();
        intent.putExtra("room_id", 2001L);
        intent.putExtra("star_id", 2001L);
        intent.putExtra("star_nick_name", "小美");
        // The room and its star are loaded before the view is built; the view's first icon is
        // checked straight after construction.
        LiveRoomState.loadFromIntent(intent);

        final FocusStarView focus = new FocusStarView(context);
        // Starts from the unfollowed icon, so the later change shows that the click took effect.
        assertEquals(R.drawable.img_favorite_normal, shadowOf(focus.getDrawable()).getCreatedFromResId());

        focus.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followed(2001) != null;
            }
        });
        // The icon switches only after the followed list holds the star.
        assertEquals(R.drawable.img_favorite_selected, shadowOf(focus.getDrawable()).getCreatedFromResId());

        FavStarListResult.StarInfo info = followed(2001);
        assertEquals("小美", info.getUser().getNickName());
        assertTrue(LiveStateUtils.isFavStar(2001));

        // the main screen's 我的关注 shows the star followed in the room
        Activity main = Screens.start(new Intent(context, MainActivity.class));
        PlazaPage plaza = Screens.find(main.getWindow().getDecorView(), PlazaPage.class);
        // Tab 3 of the plaza page is the followed-stars list, which must show the newly followed
        // star.
        Screens.openTab(plaza, 3);
        Screens.waitShown(Screens.find(plaza, MyFavStarListView.class), "小美");

        // unfollowing the only followed star: the heart of the room entered again is not followed
        focus.performClick();
        // Unfollowing asks for confirmation first; the primary button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_primary).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return followed(2001) == null;
            }
        });
        // A new view built after the unfollow reads the updated state and shows the unfollowed
        // icon.
        assertEquals(R.drawable.img_favorite_normal, shadowOf(new FocusStarView(context).getDrawable()).getCreatedFromResId());
    }
}
