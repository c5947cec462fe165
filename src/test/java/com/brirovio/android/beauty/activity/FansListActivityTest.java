/*
 * Checks that a viewer reaches a room's fans ranks from the live menu and opens a fan's user card
 * from them. The room is a plain Activity with LiveRoomState loaded from an intent for room 2001
 * marked as entered from UC, which puts 粉丝榜 in LiveMenuDialog. The started FansListActivity is
 * opened through Screens.start. Its month tab shows the no-fans text, and its total tab shows the
 * one spender. waitFor moves the main looper 100 ms on every poll so posted work runs. tearDown
 * clears the user cache and room state, which outlive a test.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.UserCardDialog;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.Menus;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.FansRankListView;
import com.brirovio.android.beauty.widget.live.LiveMenuDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fans lists of a room, opened from the room's menu (the menu of a room entered from the UC
 * browser holds the entry): this month's and the total rank of who spent on the room's star.
 */
@RunWith(RobolectricTestRunner.class)
public class FansListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    // the pages stay registered with the process-wide EventCenter
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    @After
    public void tearDown() throws Exception {
        LoginHelper.clearUserCache();
        LiveRoomState.resetState();
    }

    /** The rank pages of the pager, in page order (month, total). */
    private static List<FansRankListView> rankPages(View view, List<FansRankListView> found) {
        if (view instanceof FansRankListView) {
            found.add((FansRankListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rankPages(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The rank rows (the list's own adapter, without its loading footer). */
    private static ListAdapter ranks(ListView list) {
        // The list's adapter is a HeaderViewListAdapter because of the loading footer; unwrapping
        // it gives counts and positions of rank rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Each row is the name, a space and the count text, e.g. 测试用户 200 followed by the star_money
     * string.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ranks(list).getCount(); i++) {
            View row = ranks(list).getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.id_gift_rank_user_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.id_gift_rank_count)).getText());
        }
        return rows;
    }

    /**
     * Each poll first moves the main looper clock 100 ms, so delayed main-looper work advances
     * between checks instead of waiting on real time.
     */
    private static void waitFor(final Callable<Boolean> condition) {
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    @Test
    public void aViewerSeesTheMonthAndTotalFansOfTheRoomAndOpensAFansCard() {
        LiveRoom.logIn("poor@example.com");
        // A plain Activity is enough to host the menu: the room's data comes from LiveRoomState,
        // loaded from the extras below.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                .putExtra("star_nick_name", "小美").putExtra("is_live", true).putExtra("is_from_uc", true));
        LiveMenuDialog menu = new LiveMenuDialog(room);
        menu.showAtAnchor(room.getWindow().getDecorView());
        Menus.pick(menu, "粉丝榜");
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(FansListActivity.class.getName(), next.getComponent().getClassName());
        // The room id reaches the fans screen as a long extra.
        assertEquals(2001L, next.getLongExtra("room_id", 0));
        final Activity fans = Screens.start(next);
        ViewGroup tabs = (ViewGroup) fans.findViewById(R.id.fans_list_navigation);

        // Child 1 is the month tab; room 2001 has no spender this month, shown by the
        // no_fans_month text.
        tabs.getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.texts(fans).contains(fans.getString(R.string.no_fans_month));
            }
        });

        tabs.getChildAt(2).performClick();
        // Page 1 of the pager is the total rank; its list is looked up only after the tab is
        // chosen.
        final ListView total = rankPages(fans.getWindow().getDecorView(), new ArrayList<FansRankListView>()).get(1).getListView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The audience result is waited for as well, so room state is loaded before the
                // card is opened.
                return ranks(total).getCount() > 0 && LiveRoomState.getAudienceResult() != null;
            }
        });
        assertEquals(Collections.singletonList("测试用户 200" + fans.getString(R.string.star_money)), rows(total));

        // Tapping the single row opens a UserCardDialog for that fan.
        total.performItemClick(ranks(total).getView(0, null, total), 0, 0);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof UserCardDialog && card.isShowing());
        assertEquals("测试用户", ((TextView) card.findViewById(R.id.nick_name)).getText().toString());
        // a viewer without super VIP may not mute
        assertEquals(View.GONE, card.findViewById(R.id.mute).getVisibility());
    }
}
