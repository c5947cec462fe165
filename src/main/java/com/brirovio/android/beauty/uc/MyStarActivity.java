/*
 * Shows the user-center star page in a slide-to-close activity. onCreate inflates the layout, and
 * every onResume refreshes the page, so it reloads whenever the activity returns to the front.
 */
package com.brirovio.android.beauty.uc;

import android.os.Bundle;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseSlideClosableActivity;
import com.brirovio.android.beauty.widget.main.page.MyStarPage;

/**
 * 用户中心中我的明星点击的Activity。
 */
public class MyStarActivity extends BaseSlideClosableActivity {
    /** 我的明星界面. */
    private MyStarPage mMyStarPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_star_activity);
        mMyStarPage = (MyStarPage) findViewById(R.id.uc_my_star_page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMyStarPage.refresh();
    }
}
