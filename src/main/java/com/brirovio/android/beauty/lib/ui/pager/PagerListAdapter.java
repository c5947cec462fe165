/*
 * Adapts a list of ready-made views to a ViewPager, using each view itself as the page object: the
 * view is added to the container when its position is instantiated and removed when the page is
 * destroyed.
 */
package com.brirovio.android.beauty.lib.ui.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class PagerListAdapter<T extends View> extends PagerAdapter {
    private List<T> items;

    public PagerListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages, so the pager creates no pages.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(items.get(position));
        return items.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
