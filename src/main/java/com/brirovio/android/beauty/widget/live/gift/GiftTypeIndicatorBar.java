/*
 * A horizontally scrolling row of tabs, one per gift category plus a final store tab, using the
 * same index order as AllGiftViewPager's pages. Labels are built from GiftUtils data after
 * inflation. The left and right arrows show whether more tabs lie off-screen. Tapping a tab
 * selects it and reports its index to a GiftCategoryListener. selectCategory moves the highlight
 * from outside and scrolls the chosen tab toward the center.
 */
package com.brirovio.android.beauty.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.GiftListResult;
import com.brirovio.android.beauty.lib.util.GiftUtils;
import com.brirovio.android.beauty.widget.ComputableHorizontalScrollView;

import java.util.List;

public class GiftTypeIndicatorBar extends LinearLayout implements View.OnClickListener {
    private View leftArrow;
    private View rightArrow;
    private ComputableHorizontalScrollView scrollView;
    private LinearLayout categoryContainer;
    /**
     * Index i is category i, and the last entry is the store label. It stays null until
     * buildCategoryLabels has run with gift data present.
     */
    private View[] categoryLabels;
    private GiftCategoryListener categoryListener;

    public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        scrollView = (ComputableHorizontalScrollView) findViewById(R.id.scroll_view);
        categoryContainer = (LinearLayout) findViewById(R.id.gift_category);
        scrollView.setScrollListener(new ComputableHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int scrollX) {
                // The left arrow hides at the leftmost scroll position. The right arrow hides once
                // the visible right edge reaches the container width.
                leftArrow.setVisibility(scrollX <= 0 ? View.INVISIBLE : View.VISIBLE);
                boolean last = (scrollX + scrollView.getWidth() >= categoryContainer.getWidth());
                rightArrow.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // With no gift data loaded yet, no labels are built, and this method must be called again
        // once the data arrives.
        buildCategoryLabels();
    }

    public void buildCategoryLabels(){
        if (GiftUtils.getGiftListResult() == null)
            return;
        // Rebuilds from scratch; both arrows are hidden until the layout pass below has measured
        // the widths.
        categoryContainer.removeAllViews();
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        final List<GiftListResult.Category> categoryList = GiftUtils.getGiftListResult().getData().getCategoryList();
        // One extra slot is reserved for the store label at index categoryList.size().
        categoryLabels = new View[categoryList.size()+1];
        for (int i = 0; i < categoryList.size()+1; i++) {
            final View categoryLabel = inflate(getContext(), R.layout.gift_category_label, null);
            TextView labelText = (TextView) categoryLabel.findViewById(R.id.gift_category_name);
            if( i == categoryList.size() )
                labelText.setText(R.string.store);
            else
                labelText.setText(categoryList.get(i).getName());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Wrap-content width with weight 1 shares any spare width equally when all the tabs
            // fit.
            layoutParams.weight = 1.0F;
            categoryContainer.addView(categoryLabel, layoutParams);
            categoryLabels[i] = categoryLabel;
            categoryLabel.setOnClickListener(this);
        }
        // The first tab starts selected, matching a pager that starts at page 0; the listener is
        // not notified.
        categoryLabels[0].setSelected(true);

        // A one-shot listener: after the first layout, the right arrow is shown only if the
        // content is wider than the scroll view. It removes itself so later layouts do not
        // override the scroll-based arrow state.
        categoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rightArrow.setVisibility(categoryContainer.getWidth() > scrollView.getWidth() ? View.VISIBLE :
                        View.GONE);
                categoryContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
    }

    /**
     * index must be within categoryLabels, and the labels must already be built.
     */
    public void selectCategory(int index) {
        for(View categoryLabel : categoryLabels)
            categoryLabel.setSelected(false);
        categoryLabels[index].setSelected(true);
        // Works out how far the tab's center is from the viewport's center. For example, with a
        // scroll width of 400, scrollX of 100, and a label from 500 to 600, distance = (400 + 500)
        // / 2 - 200 = 250.
        int halfWidth = scrollView.getWidth() / 2;
        int distance = (categoryLabels[index].getLeft() - scrollView.getScrollX() +
                categoryLabels[index].getRight() - scrollView.getScrollX()) / 2 - halfWidth;
        // Clamps so the scroll position cannot go below 0.
        if (scrollView.getScrollX() + distance < 0) {
            distance = -scrollView.getScrollX();
        }
        // Clamps at the right end. In the example, a container width of 700 gives 100 + 250 + 400
        // = 750 > 700, so distance becomes 700 - 400 - 100 = 200.
        if( scrollView.getScrollX() + distance + scrollView.getWidth() > categoryContainer.getWidth() ){
            distance = categoryContainer.getWidth() - scrollView.getWidth() - scrollView.getScrollX();
        }
        if (distance != 0){
            scrollView.scrollBy(distance, 0);
        }
    }

    public void setCategoryListener(GiftCategoryListener listener) {
        this.categoryListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected does nothing. Otherwise the tapped tab is
        // selected, the others are cleared, and the tapped index is reported.
        if (!v.isSelected()) {
            v.setSelected(true);

            for (int i = 0; i < categoryLabels.length; i++) {
                if (v == categoryLabels[i]) {
                    if (categoryListener != null) {
                        categoryListener.onCategorySelected(i);
                    }
                } else {
                    categoryLabels[i].setSelected(false);
                }
            }
        }
    }
}
