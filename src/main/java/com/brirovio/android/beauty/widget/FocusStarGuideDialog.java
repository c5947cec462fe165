/*
 * Shows a full-screen guide whose icon is placed just under the rank pager on the host's plaza
 * page, below the banner when one is shown. Tapping it closes the guide and calls checkDailySign
 * on an optional callback. The position is read from the live layout once, in the constructor, so
 * the plaza page must already be measured.
 */
package com.brirovio.android.beauty.widget;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.guide.DailySignCallback;
import com.brirovio.android.beauty.lib.util.DisplayUtils;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;
import com.brirovio.android.beauty.widget.main.BannerView;
import com.brirovio.android.beauty.widget.main.page.PlazaPage;

public final class FocusStarGuideDialog extends StyledDialog implements View.OnClickListener {

    private DailySignCallback listener;

    public FocusStarGuideDialog(final Activity outside) {
        super(outside, R.layout.focus_star_guide, -1, -1);
        findViewById(R.id.focus_star_guide).setOnClickListener(this);

        // These casts require the activity to hold a PlazaPage containing that pager, otherwise
        // this throws.
        final PlazaPage plazaPage = (PlazaPage) outside.findViewById(R.id.plaza_view);
        final ViewPager rankPager = (ViewPager) plazaPage.findViewById(R.id.id_main_page_pager);
        final int[] location = new int[2];
        // location[1] is the pager's top edge in pixels from the window top.
        rankPager.getLocationInWindow(location);
        int top = location[1];
        final BannerView bannerView = plazaPage.getBannerView();
        // A banner that is not VISIBLE adds nothing, so the icon stays level with the pager top.
        if (bannerView.getVisibility() == View.VISIBLE) {
            top += bannerView.getHeight();
        }
        // Adds a tenth of the screen width, truncated when stored back into the int; for example,
        // a 1080 px wide screen adds 108 px.
        top += 0.1f * DisplayUtils.getScreenWidth();

        final View icon = findViewById(R.id.icon);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).setMargins(0, top, 0, 0);
        icon.requestLayout();
    }

    public final void setListener(final DailySignCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final View view) {
        dismiss();
        // The dialog is dismissed first and the callback runs after. With no listener set, a tap
        // only closes the guide.
        if (listener != null) {
            listener.checkDailySign();
        }
    }
}
