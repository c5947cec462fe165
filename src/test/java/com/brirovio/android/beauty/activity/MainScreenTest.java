/*
 * Exercises the main screen's plaza and rank pages after AppSetup has logged the test user in
 * before each test. Every test starts a fresh MainActivity, finds page views by type in its decor
 * view, and polls with waitShown because lists fill from asynchronous server answers. Some tests
 * change server state directly over HTTP (following a star, ending a show) and then check that a
 * pull or a tab switch asks the server again. tearDown clears the user cache so the login does not
 * carry into the next test.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brirovio.android.beauty.testing.Screens.click;
import static com.brirovio.android.beauty.testing.Screens.find;
import static com.brirovio.android.beauty.testing.Screens.shown;
import static com.brirovio.android.beauty.testing.Screens.waitShown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brirovio.android.beauty.R;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.config.StatKeys.RankType2;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.RankStarHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.main.GiftRankView;
import com.brirovio.android.beauty.widget.main.MyFavStarListView;
import com.brirovio.android.beauty.widget.main.MyRecentlyStarListView;
import com.brirovio.android.beauty.widget.main.RankMenuView;
import com.brirovio.android.beauty.widget.main.StarRankView;
import com.brirovio.android.beauty.widget.main.WealthRankView;
import com.brirovio.android.beauty.widget.main.WonderGiftListView;
import com.brirovio.android.beauty.widget.main.page.PlazaPage;
import com.brirovio.android.beauty.widget.main.page.RankPage;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen's jobs as the start reaches them after a login: the plaza's banner, my stars and
 * recently watched rooms, and the rank page's lists and period menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The listeners rule's order of 1 is higher than ServerRule's default, so it runs inside the
     * server rule: set up after the server and torn down before it.
     */
    @Rule(order = 1)
    public TestRule listeners = EventListeners.rule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp for every test, so no test sees another's screen.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // The last click AppSetup remembers is cleared before logging in, so nothing from an
        // earlier test carries over.
        AppSetup.forgetLastClick();
        AppSetup.logIn(context);
        main = Screens.start(new Intent(context, MainActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the login made in setUp; the user state lives in static helpers that outlive a
        // single test.
        LoginHelper.clearUserCache();
    }

    private void openPlazaTab(int index) {
        // The tab index counts within PlazaPage; the tests use 3 for the followed stars and 4 for
        // the recently watched rooms.
        Screens.openTab(find(main.getWindow().getDecorView(), PlazaPage.class), index);
    }

    private RankPage openRanks() {
        // The main looper is idled after the tap so the page switch is applied before the RankPage
        // is searched for.
        main.findViewById(R.id.rank_top_login).performClick();
        ShadowLooper.idleMainLooper();
        return find(main.getWindow().getDecorView(), RankPage.class);
    }

    /** Picks the item from the period menu shown in the title bar. */
    private void choosePeriod(String item) {
        // Every visible child of the menu view is clicked, which opens the period popup for the
        // current tab; hidden children are skipped.
        RankMenuView menu = find(main.getWindow().getDecorView(), RankMenuView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).isShown()) {
                menu.getChildAt(i).performClick();
            }
        }
        // The popup is taken as the application's latest popup window, so the menu click above
        // must have opened it; the looper is idled afterwards so the choice takes effect.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(shown(popup.getContentView(), item));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBannerInThePlazaOpensItsLinkInTheBannerScreen() {
        final String picUrl = ApiUrls.getBaseUrl() + "/img/poster/1.png";
        // Each poll idles the main looper for 100 ms, advancing Robolectric's clock so delayed
        // loading progresses until the image view tagged with the picture URL exists.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return main.getWindow().getDecorView().findViewWithTag(picUrl) != null;
            }
        });
        ImageView banner = (ImageView) main.getWindow().getDecorView().findViewWithTag(picUrl);
        // The tap goes in as raw touch events, a down and then an up 50 ms later at the same point
        // (5, 5), so the view's own touch handling decides the click.
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(BannerActivity.class.getName(), opened.getComponent().getClassName());
        // The banner screen's WebView must load the banner's page with the current user's access
        // token appended as a query parameter, exactly as built here.
        String link = ApiUrls.getBaseUrl() + "/page/poster/1.html?access_token=" + UserInfoHelper.getAccessToken();
        Activity page = Screens.start(opened);
        assertEquals(link, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertNotNull(shown(page.getWindow().getDecorView(), "新星推荐"));
    }

    @Test
    public void myStarsListTheStarsTheUserFollows() throws Exception {
        // Tab 3 holds the followed stars; the first load must list one star and not the other.
        openPlazaTab(3);
        MyFavStarListView stars = find(main.getWindow().getDecorView(), MyFavStarListView.class);
        waitShown(stars, "小美");
        assertNull(shown(stars, "甜甜"));

        // followed on another phone: the next pull asks the server again (the app's own check of
        // the followed stars comes a minute after the first load)
        new URL(ApiUrls.getBaseUrl() + "/user/add_following/" + AppSetup.token("tester@example.com") + "/2002")
                .openStream().close();
        // The follow is added on the server over HTTP with the user's token, outside the app.
        // Uptime is taken before the pull and must advance by less than 30000 ms until the new
        // star shows, so the pull itself, not a later scheduled reload, brought it.
        long pulled = SystemClock.uptimeMillis();
        stars.startRefreshing();
        waitShown(stars, "甜甜");
        assertTrue(SystemClock.uptimeMillis() - pulled < 30000);
    }

    /** Creates and leaves the room screen that the intent opens. */
    private static void visit(Intent room) {
        // The room screen is only created and destroyed, never resumed, and the rooms visited this
        // way must still appear among the recently watched.
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, room).create();
        live.destroy();
    }

    @Test
    public void theRoomsEnteredShowAmongTheRecentlyWatched() throws Exception {
        // 甜甜 is not live: her zone opens, and from there her room
        click(waitShown(main.getWindow().getDecorView(), "甜甜"));
        // The star's zone screen opens from the main screen, and its go-to-live button starts the
        // room, which is then visited.
        Activity zone = Screens.start(shadowOf(main).getNextStartedActivity());
        zone.findViewById(R.id.id_user_info_goto_live_textview).performClick();
        visit(shadowOf(zone).getNextStartedActivity());
        click(waitShown(main.getWindow().getDecorView(), "小美"));
        visit(shadowOf(main).getNextStartedActivity());

        // Tab 4 is the recently watched list; both rooms visited above must be shown.
        openPlazaTab(4);
        MyRecentlyStarListView recent = find(main.getWindow().getDecorView(), MyRecentlyStarListView.class);
        waitShown(recent, "小美");
        waitShown(recent, "甜甜");

        // 小美 ends her show: coming back to the tab asks the server again
        new URL(ApiUrls.getBaseUrl() + "/stub/live/2001/0").openStream().close();
        // The server marks room 2001 as off air; switching to another tab and back must reload the
        // list, and the status text is searched only within the row holding the star's name.
        openPlazaTab(3);
        openPlazaTab(4);
        waitShown((View) shown(recent, "小美").getParent(), "休息中");
    }

    @Test
    public void theRankPageFillsTheStarWealthAndGiftRanksFromTheServer() {
        // The star rank must open room 2001 on a tap; tab 1 is the wealth rank and tab 2 the gift
        // rank.
        RankPage ranks = openRanks();
        click(waitShown(find(ranks, StarRankView.class), "小美"));
        assertEquals(2001L, shadowOf(main).getNextStartedActivity().getLongExtra("room_id", 0));
        Screens.openTab(ranks, 1);
        waitShown(find(ranks, WealthRankView.class), "测试用户");
        Screens.openTab(ranks, 2);
        GiftRankView gifts = find(ranks, GiftRankView.class);
        waitShown(gifts, "小美");
        assertNotNull(shown(gifts, "玫瑰之星"));
    }

    @Test
    public void theWonderGiftRanksShowEachGiftWithItsStarAndFan() {
        RankPage ranks = openRanks();
        // Tab 3 is the wonder gift list, each row showing a gift with a star, a fan and a day.
        Screens.openTab(ranks, 3);
        WonderGiftListView wonders = find(ranks, WonderGiftListView.class);
        waitShown(wonders, "玫瑰");
        assertNotNull(shown(wonders, "小美"));
        assertNotNull(shown(wonders, "测试用户"));
        // the day of the server's id (yyyyMMdd) shown as a date
        assertNotNull(shown(wonders, "2026-12-14"));
    }

    @Test
    public void theRankMenuLoadsThePeriodChosenAndTheGiftRanksOfLastWeek() {
        RankPage ranks = openRanks();
        StarRankView stars = find(ranks, StarRankView.class);
        waitShown(stars, "小美");
        // After choosing the monthly period, the list must refill and RankStarHelper must hold a
        // cached list under "month" and none under "week".
        choosePeriod("月榜");
        waitShown(stars, "小美");
        assertNotNull(RankStarHelper.getCachedRankStar(RankType2.RANK_STAR_TOP, "month"));
        assertNull(RankStarHelper.getCachedRankStar(RankType2.RANK_STAR_TOP, "week"));

        Screens.openTab(ranks, 2);
        GiftRankView gifts = find(ranks, GiftRankView.class);
        waitShown(gifts, "小美");
        // Last week's gift list must replace the current one: the star shown for this week must be
        // gone, and another star shown.
        choosePeriod("上周");
        waitShown(gifts, "甜甜");
        assertNull(shown(gifts, "小美"));
    }
}
