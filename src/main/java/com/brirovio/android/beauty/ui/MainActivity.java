/*
 * Hosts the home, rank, gift-rank and mission pages in one FrameLayout, with left and right
 * slide-out menus provided by SlidingMenu. It serves as the pages' and menus' callback and
 * listener. Its getters forward to the bound MainService and fall back to null, "" or 0 when
 * unbound, and its actions forward to service requests only when bound. The service's listener
 * callbacks refresh a page only when that page is showing matching data. Swiping to the right menu
 * is enabled, through slide mode 2, only on the home page for a user with user info. The activity
 * also handles a double back press to exit and checks for updates once a day.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.brirovio.android.beauty.AppUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.control.MainControl;
import com.brirovio.android.beauty.model.FavoriteStarResult;
import com.brirovio.android.beauty.model.LatestSnapshotResult;
import com.brirovio.android.beauty.model.LiveRoomResult;
import com.brirovio.android.beauty.model.MissionResult;
import com.brirovio.android.beauty.model.RankGiftResult;
import com.brirovio.android.beauty.model.RankSongOrderResult;
import com.brirovio.android.beauty.model.RankStarResult;
import com.brirovio.android.beauty.model.RankWealthResult;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.service.MainService;
import com.brirovio.android.beauty.ui.pages.GiftRankPage;
import com.brirovio.android.beauty.ui.pages.HomePage;
import com.brirovio.android.beauty.ui.pages.LeftMenu;
import com.brirovio.android.beauty.ui.pages.MainPage;
import com.brirovio.android.beauty.ui.pages.MissionPage;
import com.brirovio.android.beauty.ui.pages.RankPage;
import com.brirovio.android.beauty.ui.pages.RightMenu;
import com.brirovio.android.beauty.widget.slidingmenu.SlidingMenu;

public class MainActivity extends BaseActivity implements MainControl, MainService.DrawBonusListener,
        MainService.RankGiftListener, MainService.LatestSnapshotListener, MainService.AuthorizeListener,
        MainService.MissionListener, MainService.LiveRoomListener, MainService.RankSongOrderListener,
        MainService.RankStarListener, MainService.RankWealthListener, GiftRankPage.Listener, LeftMenu.Listener,
        LeftMenu.Callback, HomePage.Listener, HomePage.Callback, MissionPage.Listener, MissionPage.Callback,
        RankPage.Listener, RankPage.Callback, RightMenu.Listener {

    private HomePage homePage;
    private RankPage rankPage;
    private GiftRankPage giftRankPage;
    private MissionPage missionPage;
    private LeftMenu leftMenu;
    private RightMenu rightMenu;
    private FrameLayout pageContainer;
    private SlidingMenu slidingMenu;

    /**
     * The left button toggles the left menu. The right button opens the right menu only when the
     * service has user info, and otherwise opens LoginActivity. The draw-bonus button goes to the
     * mission page.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_top_left_btn:
                slidingMenu.toggle();
                break;
            case R.id.id_top_right_btn:
                if (getService().hasUserInfo()) {
                    // The slide mode is set to 2 before showing the right menu, so that the menu
                    // is reachable.
                    slidingMenu.setSlideMode(2);
                    slidingMenu.showRightMenu();
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                break;
            case R.id.id_draw_bonus_button:
                showPage(MainPage.PageType.PAGE_TYPE_MISSION);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Picks the page and title for the type, swaps the page into the container only when it
     * changes, then updates the title-bar buttons and closes any open menu.
     */
    private void showPage(MainPage.PageType pageType) {
        // Every branch either sets a title or returns, so 0 never reaches setText.
        int titleId = 0;
        boolean showRight = true;
        // mode 2 also allows sliding to the right menu
        slidingMenu.setSlideMode(0);
        MainPage page = null;
        switch (pageType) {
        case PAGE_TYPE_RANK_STAR_TOP:
            page = rankPage;
            // One RankPage serves three rank types; setPageType tells it which list to show.
            rankPage.setPageType(pageType);
            titleId = R.string.star_top;
            showRight = false;
            break;
        case PAGE_TYPE_RANK_WEALTH_TOP:
            page = rankPage;
            rankPage.setPageType(pageType);
            titleId = R.string.wealth_top;
            showRight = false;
            break;
        case PAGE_TYPE_RANK_SONG_ORDER:
            page = rankPage;
            rankPage.setPageType(pageType);
            titleId = R.string.play_top;
            showRight = false;
            break;
        case PAGE_TYPE_RANK_GIFT_STAR:
            page = giftRankPage;
            titleId = R.string.gift_star;
            showRight = false;
            break;
        case PAGE_TYPE_MISSION:
            // The mission page needs login. Without user info, LoginActivity opens and the method
            // returns before the view changes, with the slide mode already reset to 0.
            if (getService().hasUserInfo()) {
                getService().refreshFollowing();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            page = missionPage;
            titleId = R.string.bounty;
            showRight = false;
            break;
        default:
            page = homePage;
            titleId = R.string.play_plaza;
            // The bound check matters because onCreate calls showPage, possibly before the service
            // is bound.
            if (isServiceBound() && getService().hasUserInfo()) {
                slidingMenu.setSlideMode(2);
            }
            break;
        }
        // Choosing the page already shown keeps its view and only updates the title and buttons.
        if (pageContainer.getChildCount() == 0 || pageContainer.getChildAt(0) != page.getView()) {
            // The draw-bonus button is visible only when the home page is shown.
            findViewById(R.id.id_draw_bonus_button).setVisibility(page == homePage ? View.VISIBLE : View.GONE);
            pageContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageContainer.addView(page.getView(), params);
        }

        ((TextView) findViewById(R.id.title)).setText(titleId);
        // showRight stays true only in the default branch, so the right button shows only on the
        // home page.
        int visiable = showRight ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.id_title_bar_right_line).setVisibility(visiable);
        findViewById(R.id.id_top_right_btn).setVisibility(visiable);

        // Any open menu is closed after navigating.
        slidingMenu.showContent();
    }

    @Override
    public void refreshContent() {
        // Does nothing while unbound.
        if (isServiceBound()) {
            getService().requestLatestSnapshot();
        }
    }

    @Override
    public void onDrawBonusFailed(int resultCode) {
        // One specific result code gets the auth-code message, and every other code gets the
        // generic failure message; both paths close the dialog.
        if (resultCode == 30419) {
            TTShowApplication.showToast(R.string.auth_code_error, com.yixia.zi.widget.a_2.b);
        } else {
            TTShowApplication.showToast(R.string.draw_bonus_fail, com.yixia.zi.widget.a_2.b);
        }
        
        TTShowApplication.dismissProgressDialog();
    }

    @Override
    public void onAuthorizeResult(BaseResult result) {
        if (result instanceof UserInfoResult) {
            if (result.getCode() == 1) {
                // A successful login re-enables swiping to the right menu.
                slidingMenu.setSlideMode(2);
            }
        }
    }

    @Override
    public void onAuthorizeFailed() {
    }

    @Override
    public void navigatePage(MainPage.PageType pageType) {
        showPage(pageType);
    }

    @Override
    public void onSongOrderRank(String sessionKey) {
        // The rank callbacks refresh only when the rank page shows this type and the session key
        // matches its current key, so responses for other types or keys are ignored. sessionKey
        // must be non-null.
        if (rankPage.getPageType() == MainPage.PageType.PAGE_TYPE_RANK_SONG_ORDER
                && sessionKey.equals(rankPage.getCurrentKey())) {
            rankPage.refresh();
            rankPage.updateRankList();
        }
    }

    @Override
    public void sendMessage(String code, String authCode) {
        if (isServiceBound()) {
            getService().awardMission(code, authCode);
        }
    }

    @Override
    public LatestSnapshotResult getLatestSnapshot() {
        return isServiceBound() ? getService().getLatestSnapshot() : null;
    }

    /**
     * Set by the first back press while the left menu is open, and cleared by the close listener
     * registered in onCreate.
     */
    boolean exitPending;
    
    /**
     * Back closes the right menu, or opens the left menu from the content, or, while the left menu
     * is open, arms the exit. For example, from the content: first press opens the left menu,
     * second shows the toast, third exits.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isRightMenuShowing()) {
            slidingMenu.showContent();
        } else if (slidingMenu.isLeftMenuShowing()) {
            if (exitPending) {
                TTShowApplication.exitApp();
            }
            exitPending = true;
            TTShowApplication.showToast(R.string.click_again_to_exit, com.yixia.zi.widget.a_2.b);
        } else {
            slidingMenu.showLeftMenu();
        }
    }

    @Override
    public void onStarRank(String sessionKey) {
        if (rankPage.getPageType() == MainPage.PageType.PAGE_TYPE_RANK_STAR_TOP
                && sessionKey.equals(rankPage.getCurrentKey())) {
            rankPage.refresh();
            rankPage.updateRankList();
        }
    }

    @Override
    public void onWealthRank(String sessionKey) {
        if (rankPage.getPageType() == MainPage.PageType.PAGE_TYPE_RANK_WEALTH_TOP
                && sessionKey.equals(rankPage.getCurrentKey())) {
            rankPage.refresh();
            rankPage.updateRankList();
        }
    }

    @Override
    public void onMission() {
        getService().refreshFollowing();
    }

    @Override
    public RankStarResult getRankStar(String session) {
        return isServiceBound() ? getService().getStarRank(session) : null;
    }

    @Override
    public void onGiftRank() {
        // Refreshes only when the gift page is not in snapshot mode; onLatestSnapshot handles the
        // opposite case.
        if (!giftRankPage.isShowingSnapshot()) {
            giftRankPage.refresh();
            giftRankPage.updateGiftList();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        pageContainer = (FrameLayout) findViewById(R.id.id_page_content);
        findViewById(R.id.id_top_left_btn).setOnClickListener(menuClickListener);
        findViewById(R.id.id_top_right_btn).setOnClickListener(menuClickListener);
        findViewById(R.id.id_draw_bonus_button).setOnClickListener(menuClickListener);
        homePage = new HomePage(this, this, this);
        homePage.setListener(this);
        rankPage = new RankPage(this, this, this);
        rankPage.setListener(this);
        giftRankPage = new GiftRankPage(this, this, this);
        giftRankPage.setListener(this);
        missionPage = new MissionPage(this, this, this);
        missionPage.setListener(this);

        leftMenu = new LeftMenu(this, this, this);
        rightMenu = new RightMenu(this, this);
        rightMenu.setListener(this);
        // Final copies let the anonymous open listener below reach the menus.
        final LeftMenu leftPage = leftMenu;
        final RightMenu rightPage = rightMenu;
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setBehindScrollScale(0.35f);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this);
        slidingMenu.setShadowMode(1);
        // showPage below resets this to 0 unless the service is bound and has user info.
        slidingMenu.setSlideMode(2);
        slidingMenu.setLeftMenu(leftPage.getView());
        slidingMenu.setRightMenu(rightPage.getView());
        // Both menus are set before their setup calls.
        slidingMenu.setupLeftMenu();
        slidingMenu.setupRightMenu();
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                leftPage.refresh();
                rightPage.refresh();
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                // Closing any menu disarms the pending exit, so a later press while the left menu
                // is open only shows the toast again.
                exitPending = false;
            }
        });
        // Starts on the home page and begins loading it.
        showPage(MainPage.PageType.PAGE_TYPE_MAIN);
        homePage.startLoading();

        // 一天自动检更新一次
        long oldTime = TTShowApplication.getPreferences().getLong("previous_check_update_time", 0);
        long currTime = System.currentTimeMillis();
        // The threshold is 1000 × 60 × 60 × 24 = 86,400,000 ms. On first run the stored default of
        // 0 makes the check happen, and the current time is saved only when a check runs.
        if (currTime - oldTime > 1000 * 60 * 60 * 24) {
            AppUtils.checkUpdate(this, false);
            SharedPreferences.Editor editor = TTShowApplication.getPreferences().edit();
            editor.putLong("previous_check_update_time", currTime);
            editor.commit();
        }
    }

    @Override
    public RankGiftResult getRankGift() {
        return isServiceBound() ? getService().getGiftRank() : null;
    }

    @Override
    public void loadGiftRank() {
        if (isServiceBound()) {
            getService().requestWeekGiftRank();
        }
    }

    @Override
    public RankWealthResult getRankWealth(String sessionKey) {
        return isServiceBound() ? getService().getWealthRank(sessionKey) : null;
    }

    @Override
    public void onLatestSnapshot() {
        if (giftRankPage.isShowingSnapshot()) {
            giftRankPage.refresh();
            giftRankPage.updateGiftList();
        }
    }

    @Override
    public RankSongOrderResult getRankSongOrder(String sessionKey) {
        return isServiceBound() ? getService().getSongRank(sessionKey) : null;
    }
    
    @Override
    public LiveRoomResult getLiveRoom() {
        return isServiceBound() ? getService().getLiveRoomResult() : null;
    }

    @Override
    public boolean isLoggedIn() {
        return isServiceBound() && getService().hasUserInfo();
    }
    
    @Override
    public void unfollowStar(String starId) {
        if (isServiceBound()) {
            getService().submitQuery(starId);
        }
    }

    @Override
    public void addFavoriteStar(String followStarId) {
        if (isServiceBound()) {
            getService().requestFavorites(followStarId);
        }
    }

    @Override
    public UserInfoResult getUserInfo() {
        return isServiceBound() ? getService().getUserInfo() : null;
    }

    @Override
    public void reloadHomeData() {
        if (isServiceBound()) {
            getService().requestLiveRooms();
        }
    }

    @Override
    public String getSessionKey() {
        // An empty string, not null, while unbound.
        return isServiceBound() ? getService().getAccessToken() : "";
    }

    @Override
    public MissionResult getMissionResult() {
        return isServiceBound() ? getService().getMission() : null;
    }

    @Override
    public void onDrawBonusSuccess() {
        missionPage.refresh();
        TTShowApplication.dismissProgressDialog();
    }

    @Override
    public void onLiveRoomUpdated() {
        homePage.refresh();
        homePage.updateRoomList();
    }

    @Override
    public void sendGift(String starId) {
        if (isServiceBound()) {
            getService().requestAuthCode(starId);
        }
    }
    
    @Override
    protected void onContentReady() {
        super.onContentReady();
        // All steps are skipped while unbound.
        if (isServiceBound()) {
            homePage.refresh();
            if (getService().hasUserInfo()) {
                slidingMenu.setSlideMode(2);
            } else {
                // The right menu is closed before swiping is disabled, so a user without user info
                // is not left on it.
                if (slidingMenu.isRightMenuShowing()) {
                    slidingMenu.showContent();
                }
                slidingMenu.setSlideMode(0);
            }
            // Refreshes the right menu only if it is still open after the check above.
            if (slidingMenu.isRightMenuShowing()) {
                rightMenu.refresh();
            }
            getService().requestLiveRooms();
            // The return value is discarded.
            getService().getFavoriteStarResult();
        }
    }

    @Override
    public FavoriteStarResult getFavoriteStars() {
        return isServiceBound() ? getService().getFavoriteStarResult() : null;
    }

    @Override
    public long getOnlineCount2() {
        // Returns 0 when the service is unbound or has no live-room result yet.
        return isServiceBound() && getService().getLiveRoomResult() != null ? getService().getLiveRoomResult().getExtra().getOnlineCount() : 0;
    }
    
}
