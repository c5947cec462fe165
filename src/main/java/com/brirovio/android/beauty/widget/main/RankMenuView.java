/*
 * Stacks three popup menus in one frame and shows only the one that matches the current rank page.
 * All three are bound to RANK_ID_CHANGED. The first two list the rank_id items and the third lists
 * the week_rank_id items. All three start with the same selected index, read from the theme.
 * onPageChanged hides all three before it shows the one for the page.
 */
package com.brirovio.android.beauty.widget.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.widget.PopupMenuView;
import com.brirovio.android.beauty.widget.main.page.RankPage;

import java.util.Arrays;

public class RankMenuView extends FrameLayout implements RankPage.PageSelectListener {
    
    private PopupMenuView rankMenu;
    private PopupMenuView secondRankMenu;
    private PopupMenuView weekRankMenu;
    
    public RankMenuView(Context context) {
        super(context);
        initMenus(context);
    }
    
    public RankMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenus(context);
    }
    
    private void initMenus(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // selector stays 0 when there is no theme or no styled array. Otherwise it is the resource
        // id at index 4 of the array, or 0 if that entry is absent.
        int selector = 0; {
            Resources.Theme theme = context.getTheme();
            if (theme != null) {
                TypedArray typedArray = theme.obtainStyledAttributes(
                        R.attr.popupMenuBackground, R.styleable.h);
                if (typedArray != null) {
                    selector = typedArray.getResourceId(4, 0);
                }
            }
        }
        
        rankMenu = new PopupMenuView(getContext());
        // The resource id read from the theme becomes each menu's starting selected index.
        rankMenu.setSelectedIndex(selector);
        rankMenu.setDefaultGravity();
        rankMenu.bindItems(Arrays.asList(getResources().getStringArray(
                R.array.rank_id)), EventType.RANK_ID_CHANGED);
        addViewInLayout(rankMenu, -1, params);
        
        secondRankMenu = new PopupMenuView(getContext());
        secondRankMenu.setSelectedIndex(selector);
        secondRankMenu.setDefaultGravity();
        secondRankMenu.bindItems(Arrays.asList(getResources().getStringArray(
                R.array.rank_id)), EventType.RANK_ID_CHANGED);
        addViewInLayout(secondRankMenu, -1, params);
        // Only rankMenu starts visible, which matches page 0.
        secondRankMenu.setVisibility(View.GONE);
        
        weekRankMenu = new PopupMenuView(getContext());
        weekRankMenu.setSelectedIndex(selector);
        weekRankMenu.setDefaultGravity();
        weekRankMenu.bindItems(Arrays.asList(getResources().getStringArray(
                R.array.week_rank_id)), EventType.RANK_ID_CHANGED);
        addViewInLayout(weekRankMenu, -1, params);
        weekRankMenu.setVisibility(View.GONE);
    }
    
    @Override
    public final void onPageChanged(int page) {
        // Because all three are hidden first, a page outside 0 to 2, such as 3, leaves no menu
        // visible.
        rankMenu.setVisibility(View.GONE);
        secondRankMenu.setVisibility(View.GONE);
        weekRankMenu.setVisibility(View.GONE);
        
        switch (page) {
        case 0:
            rankMenu.setVisibility(View.VISIBLE);
            break;
        case 1:
            secondRankMenu.setVisibility(View.VISIBLE);
            break;
        case 2:
            weekRankMenu.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
}
