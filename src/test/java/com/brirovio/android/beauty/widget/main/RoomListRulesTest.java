/*
 * Runs room-list requests against the server rule and applies the list helpers to what comes back.
 * fetch runs one request, blocks until a callback arrives and asserts success, and ids reduces a
 * result to its room ids for comparison. The tests cover page merging and page counts in
 * BaseListHelper, the split of rooms into star tiers, and AppHelper.updateRecentlyViewed
 * refreshing the cached recently-watched entries from a list. setUp must initialise the SDK, the
 * API URLs and the cache, in that order, before any request or cache access.
 */
package com.brirovio.android.beauty.widget.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys.RoomType;
import com.brirovio.android.beauty.lib.model.RecentlyViewStarListResult;
import com.brirovio.android.beauty.lib.model.RoomListResult;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.BaseListHelper;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The plaza's room lists: paging and merging, the star tiers, and the recently watched cache. */
@RunWith(RobolectricTestRunner.class)
public class RoomListRulesTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SdkInitializer.init(context);
        ApiUrls.init(context);
        CacheUtils.init();
    }

    /**
     * A one-element array lets the anonymous callback hand its answer to this method. The answer
     * is polled rather than returned directly, so this works whether the callback runs on another
     * thread or later on the looper.
     */
    private static RoomListResult fetch(RoomType type, int page, int size) {
        final BaseResult[] answer = new BaseResult[1];
        AppHelper.getRoomListRequest(type, page, size).execute(new RequestCallback<RoomListResult>() {
            @Override
            public void onSuccess(RoomListResult result) {
                answer[0] = result;
            }

            @Override
            public void onFailure(RoomListResult result) {
                // A failure without a result still stores a bare BaseResult, so waitFor ends at
                // once and the assertion below reports the failure instead of waiting until the
                // poll gives up.
                answer[0] = result == null ? new BaseResult() : result;
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // The instanceof check rules out the bare BaseResult stored on failure before the cast
        // below.
        assertTrue(answer[0] instanceof RoomListResult && answer[0].isSuccess());
        return (RoomListResult) answer[0];
    }

    /**
     * Returns the ids in list order, so assertions check both membership and order.
     */
    private static List<Long> ids(RoomListResult result) {
        List<Long> ids = new ArrayList<Long>();
        for (RoomListResult.Data data : result.getDataList()) {
            ids.add(data.getId());
        }
        return ids;
    }

    @Test
    public void pagesOfTheRoomListMergeInOrderWithoutRepeatsAndTheNextPageMovesOn() {
        RoomListResult first = fetch(RoomType.ALL, 1, 1);
        // live rooms come first
        assertEquals(Arrays.asList(2001L), ids(first));
        // One page of size 1 with one room gives a count of 2, and two merged pages give 3, so the
        // count runs one page past what is loaded while more rooms remain.
        assertEquals(2, BaseListHelper.getPageCount(first, 1));

        // Merging appends page 2 after page 1, giving [2001, 2002].
        RoomListResult merged = (RoomListResult) BaseListHelper.mergeResult(first, fetch(RoomType.ALL, 2, 1));
        assertEquals(Arrays.asList(2001L, 2002L), ids(merged));
        assertEquals(3, BaseListHelper.getPageCount(merged, 1));

        // a room handed back again (the list moved on the server) is kept once, at its newest place
        merged = (RoomListResult) BaseListHelper.mergeResult(merged, fetch(RoomType.ALL, 1, 1));
        // Page 1 returns 2001 again, and the merge drops its earlier copy and keeps the new one at
        // the end, so [2001, 2002] plus [2001] becomes [2002, 2001].
        assertEquals(Arrays.asList(2002L, 2001L), ids(merged));
    }

    @Test
    public void starTiersSplitTheRoomsByBeanTotalWithTouchingBounds() {
        // 小美 holds 268000 beans, 甜甜 96000
        assertEquals(Arrays.asList(2001L), ids(fetch(RoomType.BRIGHT_STAR, 1, 20)));
        // With the bean totals above, the larger total falls in the bright-star tier and the
        // smaller in the red-star tier, while the giant and super tiers hold neither room.
        assertEquals(Arrays.asList(2002L), ids(fetch(RoomType.RED_STAR, 1, 20)));
        assertTrue(ids(fetch(RoomType.GIANT_STAR, 1, 20)).isEmpty());
        assertTrue(ids(fetch(RoomType.SUPER_STAR, 1, 20)).isEmpty());
        // the all-rank-star list is ordered by beans alone
        assertEquals(Arrays.asList(2001L, 2002L), ids(fetch(RoomType.ALL_RANK_STAR, 1, 20)));
    }

    @Test
    public void recentlyWatchedCacheTakesLiveStateAndAudienceFromTheRoomList() {
        // The cache is seeded with room 2001 shown offline with 3 visitors, and star 9999, which
        // no room list holds, shown live with 7.
        RecentlyViewStarListResult recent = new RecentlyViewStarListResult();
        RecentlyViewStarListResult.User seen = new RecentlyViewStarListResult.User();
        seen.setStarId(2001);
        seen.setIsLive(false);
        seen.setVisitorCount(3);
        RecentlyViewStarListResult.User other = new RecentlyViewStarListResult.User();
        other.setStarId(9999);
        other.setIsLive(true);
        other.setVisitorCount(7);
        recent.setUsers(new ArrayList<RecentlyViewStarListResult.User>(Arrays.asList(seen, other)));
        // This is the same cache key the test reads back below and the key other tests remove in
        // teardown.
        CacheUtils.getObjectCache().put("RecentlyViewStarList", recent);

        // The fetched list has 2001 live with 1280 viewers, so its cached entry must switch to
        // live and take that count.
        AppHelper.updateRecentlyViewed(fetch(RoomType.ALL, 1, 20));

        RecentlyViewStarListResult cached = (RecentlyViewStarListResult) CacheUtils.getObjectCache().get("RecentlyViewStarList");
        assertTrue(cached.getUsers().get(0).getIsLive());
        assertEquals(1280, cached.getUsers().get(0).getVisitorCount());
        // a star the list does not hold keeps what was cached
        assertTrue(cached.getUsers().get(1).getIsLive());
        assertEquals(7, cached.getUsers().get(1).getVisitorCount());
    }
}
