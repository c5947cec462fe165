/*
 * A horizontal pager with one page per gift category plus a final page for the user's bag gifts,
 * built from data cached in GiftUtils. populatePages creates a NestedGiftViewPager for each
 * category, filled with that category's gifts sorted by order. The extra page holds BagGift items,
 * made by matching bag map ids against the gift list. Page changes are passed to a
 * GiftCategoryListener as the category index, and selection queries are forwarded to the current
 * page. The height is fixed to a computed value that fits two item rows plus the page indicator.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.BagGift;
import com.brirovio.android.beauty.lib.model.BagGiftResult;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.ui.pager.PagerListAdapter;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.util.GiftUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllGiftViewPager extends ViewPager{
    /**
     * Receives the selected page index, which equals the category index; the last index is the bag
     * page. It may be null, in which case page changes are not reported.
     */
    private GiftCategoryListener pageSelectListener;
    /**
     * The same list is handed to the adapter. Index i holds category i, and the last index holds
     * the bag page.
     */
    private List<NestedGiftViewPager> pages;

    public AllGiftViewPager(Context context) {
        super(context);
        initPager();
    }

    public AllGiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        pages = new ArrayList<>();
        // Only onPageSelected does anything; the scroll callbacks are deliberately empty.
        this.setOnPageChangeListener(new OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                if (pageSelectListener != null) pageSelectListener.onCategorySelected(position);
            }
        });

        // Runs at construction. If the gift list has not been loaded yet, nothing is built, and
        // populatePages has to be called again once the data is available.
        populatePages();
    }

    public GiftListResult.Gift getSelectedGift(){
        // Returns null while no pages exist; otherwise it asks the page at the current position.
        return pages.size() > 0 ? pages.get(getCurrentItem()).getSelectedGift() : null;
    }

    public void setPageSelectListener(GiftCategoryListener listener) {
        this.pageSelectListener = listener;
    }

    public View getSelectedPageView() {
        return pages.size() > 0 ? pages.get(getCurrentItem()).getSelectedView() : null;
    }

    /**
     * Returns null, never an empty list, when the gift list is not cached or when no gift belongs
     * to the category.
     */
    private List<GiftListResult.Gift> filterGifts(GiftListResult.Category category){
        if( GiftUtils.getGiftListResult() == null )
            return null;
        List<GiftListResult.Gift> gifts = new ArrayList<>();
        // Scans the whole gift list once per category, so building all pages costs categories ×
        // gifts comparisons.
        for( GiftListResult.Gift gift : GiftUtils.getGiftListResult().getData().getGiftList() ){
            if( gift.getCategoryId() == category.getId() )
                gifts.add(gift);
        }

        if (gifts.size() > 0) {
            // Sorts ascending by order value; for example, orders 3, 1, 2 end up as 1, 2, 3.
            Collections.sort(gifts, new Comparator<GiftListResult.Gift>() {
                @Override
                public int compare(GiftListResult.Gift lhs, GiftListResult.Gift rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            return gifts;
        }
        return null;
    }

    public void populatePages(){
        // Without cached gift data the method returns early and leaves any existing pages
        // untouched.
        if (GiftUtils.getGiftListResult() == null)
            return;
        pages.clear();
        List<GiftListResult.Category> categoryList = GiftUtils.getGiftListResult().getData().getCategoryList();
        int count = categoryList.size();
        // Runs count + 1 times, and the last index is the bag page: with 4 categories, i = 0..3
        // are categories and i = 4 is the bag.
        for (int i = 0; i < count + 1; i++){
            NestedGiftViewPager page = (NestedGiftViewPager)View.inflate(getContext(), R.layout.nested_gift_view_pager, null);

            // the extra last page shows the gifts in the user's bag
            if( i == count ){
                // Stays null when there is no bag data, which the page shows as a single empty
                // grid.
                List<BagGift> bagGiftList = null;
                if( GiftUtils.getBagGiftResult() != null ){
                    BagGiftResult.Data bagGiftData = GiftUtils.getBagGiftResult().getData();
                    if( GiftUtils.getGiftListResult() != null ) {
                        List<GiftListResult.Gift> giftList = GiftUtils.getGiftListResult().getData().getGiftList();
                        if( bagGiftData != null && bagGiftData.getBagMap() != null ) {
                            bagGiftList = new ArrayList<>();
                            for (Iterator<Map.Entry<Object, Object>> it = bagGiftData.getBagMap().entrySet().iterator();
                                 it.hasNext(); ) {
                                Map.Entry<Object, Object> item = it.next();
                                // Each map value is read as a Number giving the owned count;
                                // entries with zero or fewer are skipped.
                                long count1 = ((Number) item.getValue()).longValue();
                                if (count1 > 0) {
                                    for (GiftListResult.Gift gift : giftList) {
                                        // The map key's string form is parsed as a long and
                                        // compared with gift ids. The first match wins, and a bag
                                        // id with no matching gift is dropped.
                                        if (gift.getId() == Long.parseLong(item.getKey().toString())) {
                                            BagGift bagGift = new BagGift(gift);
                                            bagGift.setNum(count1);
                                            bagGiftList.add(bagGift);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A bag with no usable entries collapses to null, so it gets the same
                            // empty display as having no bag data.
                            if( bagGiftList != null && bagGiftList.size() == 0 )
                                bagGiftList = null;
                        }
                    }
                }
                page.setGifts(bagGiftList);
            } else 
                page.setGifts(filterGifts(categoryList.get(i)));
            pages.add(page);

        }

        // A new adapter is built over the rebuilt list on every call, and the view returns to the
        // first page.
        PagerListAdapter<NestedGiftViewPager> adapter = new PagerListAdapter<>(pages);
        this.setAdapter(adapter);
        this.setCurrentItem(0, true);
    }

    /**
     * Zero means the height has not been computed yet; it is worked out once per instance on the
     * first measure.
     */
    private int cachedHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cachedHeight == 0) {
            // Four columns with five 10dp gaps. For example, with a 1080px screen and dpToPx(10)
            // returning 30, the item width is (1080 - 150) / 4 = 232, the item height is 232 /
            // 0.849 = 273, and the total is 273*2 + 60 + 6 + 36 = 648 assuming dpToPx returns 6
            // and 36 for 2dp and 12dp.
            int itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10) * 5) / 4;
            int itemHeight = (int)(itemWidth/0.849F);
            int rowGap = DisplayUtils.dpToPx(10);
            int rowGapIndicator = DisplayUtils.dpToPx(2);
            int indicatorHeight = DisplayUtils.dpToPx(12);
            int lines = 2;
            cachedHeight = itemHeight*lines + rowGap*2 + rowGapIndicator + indicatorHeight;
        }
        // The width spec is passed through unchanged, while the height is forced to EXACTLY
        // cachedHeight whatever the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.EXACTLY));
    }
}
