/*
 * Orders a song for star 2001's show and checks the result against the rule's server. signIn puts
 * a user's token in the cache and waits for the user info to load. open starts the order form for
 * the live show with a star level and a song price, and records the form so tearDown can
 * unregister it. orderFirstSong waits for the star's song list and clicks the order control on its
 * first song. The tests cover a paid order, an order refused for lack of balance, and the price
 * hint worked out from the star level when no price is given.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.PresetSongListView;
import com.brirovio.android.beauty.testing.AppSetup;
import com.lansabex.android.sdk.lib.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The Application does the set-up until the manifest names it.
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class SongOrderActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static String get(String path) throws Exception {
        // Sends a GET to the API base URL plus the path and returns the body as a string.
        return StringUtils.readString(new URL(ApiUrls.getBaseUrl() + "/" + path).openStream());
    }

    private void signIn(String userName) throws Exception {
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token(userName));
        // Reloads the user info for the token just cached, so UserInfoHelper returns this user
        // once the wait ends.
        GiftSender.refreshUserInfo(RuntimeEnvironment.getApplication(), false, false, false, false, false, false);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserInfoHelper.getUserInfo() != null;
            }
        });
    }

    /**
     * Every form opened by open, so tearDown can unregister each one.
     */
    private final List<SongOrderActivity> opened = new ArrayList<SongOrderActivity>();

    /**
     * The order form stays registered for song requests after its screen is gone (the static
     * event center outlives each test), so each test's forms are taken off at its end.
     */
    @After
    public void tearDown() {
        // requests the job set off finish while the server still runs, and the signed-in state
        // lives in static caches that outlast this test
        for (int i = 0; i < 50; i++) {
            // Up to 50 rounds of idling the main looper and sleeping 20 ms give the pending
            // requests about a second to finish, and an interrupt ends the rounds early.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        CacheUtils.getObjectCache().remove("AccessToken");
        CacheUtils.getObjectCache().remove("UserInfo");
        for (SongOrderActivity activity : opened) {
            // The registered listener is the parent view of the preset song list, so that parent
            // is what gets unregistered.
            EventCenter.getInstance().unregister((DataListener) activity.findViewById(R.id.preset_song_list).getParent());
        }
    }

    /** The live id of room 2001's show, as the room screen gets it with the star's info. */
    private static String liveId() throws Exception {
        return new JSONObject(get("public/room_star/2001")).getJSONObject("data").getJSONObject("room").getString("live_id");
    }

    private SongOrderActivity open(int starLevel, long price) throws Exception {
        // A price of 0 leaves the form to set the price from the star level, as
        // withoutAPriceTheStarLevelSetsIt checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongOrderActivity.class)
                .putExtra("star_id", 2001L).putExtra("star_level", starLevel).putExtra("live_id_key", liveId())
                .putExtra("is_live", true).putExtra("star_song_price", price);
        SongOrderActivity activity = Robolectric.buildActivity(SongOrderActivity.class, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    /** Orders the first song of the star's list. */
    private static void orderFirstSong(SongOrderActivity activity) {
        final ListView list = ((PresetSongListView) activity.findViewById(R.id.preset_song_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list has songs once the adapter holds more rows than its headers and
                // footers.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // A HeaderViewListAdapter is unwrapped so that position 0 is the first song and not a
        // header.
        ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        // The row is built straight from the adapter, so its order control can be clicked without
        // the list being laid out.
        View row = adapter.getView(0, null, list);
        assertEquals("月亮代表我的心", ((TextView) row.findViewById(R.id.song_name)).getText().toString());
        row.findViewById(R.id.query_song).performClick();
    }

    @Test
    public void orderingASongFromTheStarsListSpendsItsPriceAndJoinsTheOrders() throws Exception {
        signIn("tester@example.com");
        SongOrderActivity activity = open(5, 1000);
        orderFirstSong(activity);

        // the balance shown drops by the price at once
        assertEquals(9000, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The order is saved asynchronously, so the order list of this show is polled
                // until it holds one entry.
                return new JSONObject(get("show/order_list/" + liveId())).getJSONArray("data").length() == 1;
            }
        });
        JSONObject order = new JSONObject(get("show/order_list/" + liveId())).getJSONArray("data").getJSONObject(0);
        assertEquals("月亮代表我的心", order.getString("song_name"));
        assertEquals("测试用户", order.getString("nick_name"));
        JSONObject me = new JSONObject(get("user/info/" + CacheUtils.getObjectCache().get("AccessToken")));
        // The server's balance matches the 9000 shown on the device.
        assertEquals(9000, me.getJSONObject("data").getJSONObject("finance").getLong("coin_count"));
    }

    @Test
    public void aBalanceBelowThePriceOrdersNothing() throws Exception {
        signIn("poor@example.com");
        SongOrderActivity activity = open(5, 1000);
        orderFirstSong(activity);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        // A balance of 10 is below the price of 1000, so nothing is spent and the toast says so.
        assertEquals(10, UserInfoHelper.getUserInfo().getData().getFinance().getCoinCount());
        JSONArray orders = new JSONObject(get("show/order_list/2001")).getJSONArray("data");
        assertEquals(0, orders.length());
    }

    @Test
    public void withoutAPriceTheStarLevelSetsIt() throws Exception {
        // Pairs of star level and expected price: 3 gives 500, 4 and 9 give 1000, and 10 gives
        // 1500.
        int[] levels = {3, 4, 9, 10};
        long[] prices = {500, 1000, 1000, 1500};
        for (int i = 0; i < levels.length; i++) {
            SongOrderActivity activity = open(levels[i], 0);
            String hint = ((TextView) activity.findViewById(R.id.id_query_song_hint)).getText().toString();
            assertEquals(activity.getString(R.string.query_song_hint, prices[i]), hint);
        }
        // An explicit price of 800 overrides the level's price and shows in the hint.
        assertTrue(open(5, 800).<TextView>findViewById(R.id.id_query_song_hint).getText().toString().contains("800"));
    }
}
