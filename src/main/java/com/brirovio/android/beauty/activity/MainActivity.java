package com.brirovio.android.beauty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.fragment.MissionFragment;
import com.brirovio.android.beauty.guide.MainGuide;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.config.StatKeys;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.BaseActivity;
import com.brirovio.android.beauty.lib.ui.OpenPageListener;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.widget.main.RankMenuView;
import com.brirovio.android.beauty.widget.main.page.FamilyPage;
import com.brirovio.android.beauty.widget.main.page.LeftMenuPage;
import com.brirovio.android.beauty.widget.main.page.PlazaPage;
import com.brirovio.android.beauty.widget.main.page.RankPage;
import com.brirovio.android.beauty.widget.slidingmenu.SlidingMenu;

/**
 * Hosts the plaza, rank and family pages in one container beside the left sliding menu. The menu
 * opens the pages; the other screens are started from the menu itself. The menu follows the login
 * state when the user's info arrives and on resume.
 */
public class MainActivity extends BaseActivity implements OpenPageListener, MainGuide.OnCloseLeftMenuListener, DataListener {

    private PlazaPage plazaPage;
    private RankPage rankPage;
    private FamilyPage familyPage;
    private LeftMenuPage leftMenu;
    private SlidingMenu slidingMenu;
    private MainGuide mainGuide;
    private View currentPage;
    /** Set while the left menu reloads. */
    private boolean leftMenuReloading;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.id_top_left_btn:
                slidingMenu.toggle();
                break;
            case R.id.id_top_right_btn:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;
            default:
                break;
            }
        }

    };

    /**
     * Shows the page of the type, sets the title, then closes the menu, unless the menu's own reload
     * reselected the page after a login change.
     */
    private void showPage(StatKeys.PageType pageType) {
        int titleId;
        View page;
        switch (pageType) {
        case PAGE_TYPE_RANK:
            page = rankPage;
            titleId = R.string.rank_list;
            break;
        case PAGE_TYPE_FAMILY:
            page = familyPage;
            titleId = R.string.family_page;
            break;
        default:
            page = plazaPage;
            titleId = R.string.live_plaza;
            break;
        }
        if (page != currentPage) {
            plazaPage.setVisibility(page == plazaPage ? View.VISIBLE : View.GONE);
            rankPage.setVisibility(page == rankPage ? View.VISIBLE : View.GONE);
            familyPage.setVisibility(page == familyPage ? View.VISIBLE : View.GONE);
            findViewById(R.id.main_rank_menu).setVisibility(page == rankPage ? View.VISIBLE : View.GONE);
            currentPage = page;
            ((Refreshable) page).refresh();
        }
        ((TextView) findViewById(R.id.title)).setText(titleId);

        // Closes the menu, so every navigation ends on the content.
        if (!leftMenuReloading) {
            slidingMenu.showContent();
        }
    }

    private void reloadLeftMenu() {
        leftMenuReloading = true;
        leftMenu.reload();
        leftMenuReloading = false;
    }

    @Override
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.USER_INFO_UPDATE.equals(eventType)) {
            reloadLeftMenu();
        }
    }

    @Override
    public void onOpenPageRequested(StatKeys.PageType destination) {
        showPage(destination);
    }

    @Override
    public void onCloseLeftMenuRequestEvent() {
        slidingMenu.showContent();
        mainGuide.showMainGuideOnce();
    }

    /**
     * Set by the first back press while the left menu is open, and cleared whenever it closes.
     */
    boolean exitPending;

    @Override
    public void onBackPressed() {
        // Back opens the left menu from the content. With the menu open, a second press exits.
        if (slidingMenu.isMenuShowing()) {
            if (exitPending) {
                TTShowBaseApplication.getInstance().exit();
                return;
            }
            exitPending = true;
            ToastUtil.show(R.string.click_again_to_exit, Toast.LENGTH_SHORT);
        } else {
            slidingMenu.showMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        findViewById(R.id.id_top_left_btn).setOnClickListener(menuClickListener);
        findViewById(R.id.id_top_right_btn).setOnClickListener(menuClickListener);
        plazaPage = (PlazaPage) findViewById(R.id.plaza_view);
        rankPage = (RankPage) findViewById(R.id.main_rank_page);
        familyPage = (FamilyPage) findViewById(R.id.main_family_page);
        rankPage.setPageListener((RankMenuView) findViewById(R.id.main_rank_menu));

        leftMenu = (LeftMenuPage) findViewById(R.id.main_left_menu);
        leftMenu.attachActivity(this);
        leftMenu.setListener(this);
        slidingMenu = (SlidingMenu) findViewById(R.id.main_sliding_menu);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                reloadLeftMenu();
            }
        });
        slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

            @Override
            public void onClose() {
                exitPending = false;
            }
        });
        // The plaza is shown first.
        showPage(StatKeys.PageType.PAGE_TYPE_COMMEND_STAR);
        mObserverGroup = EventData.createObserverGroup();
        EventCenter.getInstance().register(EventType.USER_INFO_UPDATE, this, mObserverGroup);

        // A pending guide shows over the open menu; closing it closes the menu and runs the guide
        // dialogs, which end with the daily sign. Otherwise the daily sign shows at once.
        mainGuide = new MainGuide(this);
        mainGuide.setCloseLeftMenuListener(this);
        if (mainGuide.showMainGuideIfNeeded()) {
            slidingMenu.showMenu();
        } else {
            mainGuide.showDailySignAward();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Reloadable) currentPage).reload();
        reloadLeftMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(SettingsActivity.CLOSE_SLIDING_MENU, false)) {
            leftMenu.reload();
            slidingMenu.showContent();
        }
        // A gift is sent from a live room, so the plaza is shown to pick one.
        if (intent.getBooleanExtra(MissionFragment.INTENT_SEND_GIFT, false)) {
            showPage(StatKeys.PageType.PAGE_TYPE_COMMEND_STAR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        leftMenu.onActivityResult(requestCode, resultCode, data);
    }
}
