/*
 * Hosts the expression pager with a row of page indicator dots along the bottom. initView builds
 * the ExpressionViewPager, wraps it in a CenterViewPager filling the panel, then adds a horizontal
 * dot row with one dot per adapter page, so the pager's adapter must already be set when the dots
 * are made, which its constructor ensures. onPageSelected redraws the dots so only the current
 * page's dot uses the selected drawable. setMaxLength and setEditText forward to the pager, which
 * passes them on to every grid.
 */
package com.brirovio.android.beauty.lib.widget.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.widget.CenterViewPager;

import java.util.ArrayList;

public class ExpressionPanel extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ExpressionViewPager viewPager;
    private ArrayList<ImageView> dots = new ArrayList<ImageView>();

    public ExpressionPanel(Context context) {
        super(context);
        initView();
    }

    public ExpressionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Children are added with the InLayout variants, which do not request a new layout pass
        // while the panel is being built.
        removeAllViewsInLayout();

        viewPager = new ExpressionViewPager(getContext());
        viewPager.setOnPageChangeListener(this);

        CenterViewPager centerViewPager = new CenterViewPager(getContext());
        centerViewPager.setCenterView(viewPager);

        // Index -1 appends; the pager goes first so the dot row, added later, draws on top of it.
        addViewInLayout(centerViewPager, -1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // The dot row sits 12dp above the bottom edge, over the pager.
        params.setMargins(0, 0, 0, DisplayUtils.dpToPx(12));
        addViewInLayout(layout, -1, params);
        addDots(layout);
    }

    private void addDots(LinearLayout layout) {
        // One dot per page; the first starts selected to match the pager's initial page 0.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView image = new ImageView(getContext());
            if (i == 0) {
                image.setBackgroundResource(R.drawable.dot_selected);
            } else {
                image.setBackgroundResource(R.drawable.dot_normal);
            }
            // Dot size and margins below are raw pixels, not dp like the row's bottom margin.
            LinearLayout.LayoutParams dotParams =  new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT));
            dotParams.leftMargin=10;//margin left
            dotParams.rightMargin=10;//margin right
            dotParams.width = 10;//width of the dot
            dotParams.height = 10;//height of the dot
            layout.addView(image, dotParams);
            dots.add(image);
        }
    }

    public final void setMaxLength(int maxLength) {
        viewPager.setMaxLength(maxLength);
    }

    public final void setEditText(EditText editText) {
        viewPager.setEditText(editText);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset on each change, so no record of the previously selected page is kept.
        for (int i = 0; i < dots.size(); i++) {
            ImageView image = dots.get(i);
            if (position == i) {
                image.setBackgroundResource(R.drawable.dot_selected);
            } else {
                image.setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }
}
