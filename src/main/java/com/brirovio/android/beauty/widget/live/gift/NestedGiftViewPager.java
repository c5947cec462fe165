/*
 * Splits one category's gift list into pages of eight NestedGiftPage grids inside an inner
 * ViewPager. It adds one dot indicator per page when there is more than one page. setGifts
 * rebuilds the pages, the adapter and the dots. onPageSelected updates the dot images, and
 * selection queries are forwarded to the page at the inner pager's current position.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NestedGiftViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener{
    /**
     * The order matches the inner pager's positions, so index = getCurrentItem().
     */
    private List<NestedGiftPage> pages;

    public NestedGiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages =  new ArrayList<NestedGiftPage>();
    }

    /**
     * Looks up the inner pager by id on every call.
     */
    private int getCurrentPageIndex(){
        ViewPager listPager = (ViewPager) findViewById(R.id.gift_view_pager);
        return listPager.getCurrentItem();
    }

    private NestedGiftPage addPage(){
        NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
        pages.add(page);
        return page;
    }

    public GiftListResult.Gift getSelectedGift(){
        return pages.size() > 0 ? pages.get(getCurrentPageIndex()).getSelectedGift() : null;
    }

    /**
     * Callers pass null or an empty list for a category with nothing to show.
     */
    public void setGifts(List<? extends GiftListResult.Gift> categoryGiftList) {
        pages.clear();
        int giftCount = categoryGiftList != null ? categoryGiftList.size() : 0;
        // Ceiling of giftCount / 8. For example, 17 gifts give 2 + 1 = 3 pages covering [0,8),
        // [8,16) and [16,17).
        int pageCount = (giftCount % 8 == 0 ? giftCount / 8 : giftCount / 8 + 1);

        // A null or empty list still gets one page holding null, so the grid's empty view is
        // shown.
        if ( pageCount <= 0 ) {
            NestedGiftPage page = addPage();
            page.setGifts(null);
        } else {
            for (int i = 0; i < pageCount; i++){
                NestedGiftPage page = addPage();
                // subList returns a view backed by the given list, so each page reads slices of
                // the caller's list.
                page.setGifts(categoryGiftList.subList(i * 8, Math.min(categoryGiftList.size(), (i+1) * 8)));
            }
        }

        ViewPager listPager = (ViewPager) findViewById(R.id.gift_view_pager);
        PagerListAdapter<NestedGiftPage> adapter = new PagerListAdapter<NestedGiftPage>(pages);
        listPager.setAdapter(adapter);
        // This object receives page changes so it can update the dots.
        listPager.setOnPageChangeListener(this);

        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.gift_indicator_layout);
        // The old dots are cleared; when there is only one page, no dots are drawn.
        indicatorLayout.removeAllViews();
        if (pageCount > 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = DisplayUtils.dpToPx(4);
            layoutParams.rightMargin = DisplayUtils.dpToPx(4);
            for (int i = 0; i < pageCount; i++) {
                ImageView indicatorIcon = new ImageView(getContext());
                // The first dot is marked selected because the new adapter starts at position 0.
                indicatorIcon.setImageResource(i == 0 ? R.drawable.icon_indicator_selected : R.drawable.icon_indicator_unselected);
                indicatorLayout.addView(indicatorIcon, layoutParams);
            }
        }
    }

    public View getSelectedView(){ return pages.size() > 0 ? pages.get(getCurrentPageIndex()).getSelectedView() : null;}

    @Override
    public void onPageScrollStateChanged(int arg0) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int position) {
        LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.gift_indicator_layout);
        // Marks only the dot at the new position as selected; when there are no dots, the loop
        // does nothing.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++){
            ((ImageView)indicatorLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.icon_indicator_selected :
                    R.drawable.icon_indicator_unselected);
        }
    }
}
