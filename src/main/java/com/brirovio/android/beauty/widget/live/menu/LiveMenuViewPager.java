/*
 * Pager that splits the live-room menu into pages of at most eight grid cells. The constructors
 * build the pages once, choosing the full menu when LiveRoomState.isFromUc is true and the shorter
 * one otherwise. The titles come from a string array resource and must line up by index with the
 * chosen icon and item arrays, because each page is cut from all three at the same offsets.
 */
package com.brirovio.android.beauty.widget.live.menu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveMenuViewPager extends ViewPager {

    /**
     * For example, the 14 full items give pages of 8 and 6, and the 9 short items give pages of 8
     * and 1.
     */
    private static final int MAX_ITEMS_PER_PAGE = 8;

    /**
     * Index-aligned with menuItems and with the titles in live_menu_item_titles_from_uc.
     */
    private static final Integer[] menuIcons = {
            R.drawable.xml_live_menu_user_center,
            R.drawable.xml_live_menu_recharge,
            R.drawable.xml_star_coin_center,
            R.drawable.xml_live_menu_broadcast,
            R.drawable.xml_live_menu_my_star,
            R.drawable.xml_live_menu_fans_list,
            R.drawable.xml_live_menu_wonder_gift,
            R.drawable.xml_live_modify_nickname,
            R.drawable.xml_live_menu_voice,
            R.drawable.xml_live_menu_order_song,
            R.drawable.xml_live_menu_shop,
            R.drawable.xml_live_menu_family,
            R.drawable.xml_live_menu_advice,
            R.drawable.xml_live_menu_exit,

    };
    private static final LiveMenuItem[] menuItems = {
            LiveMenuItem.USER_CENTER,
            LiveMenuItem.RECHARGE,
            LiveMenuItem.STAR_COIN_CENTER,
            LiveMenuItem.BROADCAST,
            LiveMenuItem.FAVSTARS,
            LiveMenuItem.FANS_LIST,
            LiveMenuItem.WONDER_GIFT,
            LiveMenuItem.MODIFY_NICKNAME,
            LiveMenuItem.VOICE,
            LiveMenuItem.SONG_ORDER,
            LiveMenuItem.SHOP_MALL,
            LiveMenuItem.FAMILY,
            LiveMenuItem.ADVICE,
            LiveMenuItem.LOGOUT,
    };

    /**
     * Index-aligned with simpleMenuItems and with the titles in live_menu_item_titles.
     */
    private static final Integer[] simpleMenuIcons = {
            R.drawable.xml_live_menu_recharge,
            R.drawable.xml_live_menu_shop,
            R.drawable.xml_live_menu_broadcast,
            R.drawable.xml_live_modify_nickname,
            R.drawable.xml_live_menu_fans_list,
            R.drawable.xml_live_menu_wonder_gift,
            R.drawable.xml_live_menu_voice,
            R.drawable.xml_live_menu_order_song,
            R.drawable.xml_live_menu_advice,
    };
    private static final LiveMenuItem[] simpleMenuItems = {
            LiveMenuItem.RECHARGE,
            LiveMenuItem.SHOP_MALL,
            LiveMenuItem.BROADCAST,
            LiveMenuItem.MODIFY_NICKNAME,
            LiveMenuItem.FANS_LIST,
            LiveMenuItem.WONDER_GIFT,
            LiveMenuItem.VOICE,
            LiveMenuItem.SONG_ORDER,
            LiveMenuItem.ADVICE,
    };

    public LiveMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        populatePages();
    }

    public LiveMenuViewPager(Context context) {
        super(context);

        populatePages();
    }

    /**
     * Returns the slice for page index, with the end clamped to the array length. For example,
     * index 1 of 14 items gives start 8 and stop 16, clamped to 14, so 6 items. The slice is a
     * view backed by the array.
     */
    private static <T> List<T> paginate(int index, T[] items) {
        int start = index * MAX_ITEMS_PER_PAGE;
        int stop = start + MAX_ITEMS_PER_PAGE;
        stop = stop > items.length ? items.length : stop;
        return Arrays.asList(items).subList(start, stop);
    }

    private void populatePages() {
        String[] menuTexts;
        Integer[] icons;
        LiveMenuItem[] menuTypes;

        // The menu set is chosen once, when the pager is built.
        if (LiveRoomState.isFromUc()) {
            menuTexts = getResources().getStringArray(
                    R.array.live_menu_item_titles_from_uc);
            icons = LiveMenuViewPager.menuIcons;
            menuTypes = LiveMenuViewPager.menuItems;
        } else {
            menuTexts = getResources().getStringArray(R.array.live_menu_item_titles);
            icons = simpleMenuIcons;
            menuTypes = simpleMenuItems;
        }

        // Rounds up, so a partial last page still gets its own grid: 14 / 8 = 1.75 gives 2 pages.
        int pageCount = (int) Math.ceil((double) menuTypes.length
                / MAX_ITEMS_PER_PAGE);
        List<View> pages = new ArrayList<View>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            LiveMenuGridView gridView = new LiveMenuGridView(getContext());
            // Cutting all three arrays at the same page index keeps each cell's title, icon and
            // action together.
            gridView.setItems(paginate(i, menuTexts), paginate(i, icons),
                    paginate(i, menuTypes));
            pages.add(gridView);
        }

        setAdapter(new PagerListAdapter<View>(pages));
    }
}
