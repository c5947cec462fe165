/*
 * Provides a search screen whose query box is a collapsible action view in the toolbar. Text
 * typed, submitted or sent with the extra search button goes to search. That method treats a query
 * Long.parseLong can read as a room id and anything else as a keyword, and shows the results in
 * SearchResultView. Collapsing the action view or tapping the background layout finishes the
 * activity.
 */
package com.brirovio.android.beauty.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ui.BaseActivity;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.widget.DetectSoftInputEventFrameLayout;
import com.brirovio.android.beauty.lib.widget.StyledSearchView;
import com.brirovio.android.beauty.widget.search.SearchResultView;

public class SearchActivity extends BaseActivity {

    public static final String TAG = "SearchActivity";

    /**
     * A tap on the background layout closes the screen.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_main_layout) {
                finish();
            }
        }
    };

    private SearchResultView mResultView;
    private StyledSearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        // A DetectSoftInputEventFrameLayout is laid over the whole decor view and set up by the
        // calls below.
        DetectSoftInputEventFrameLayout detectSoftInputEventFrameLayout = new DetectSoftInputEventFrameLayout(this);
        viewGroup.addView(detectSoftInputEventFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        detectSoftInputEventFrameLayout.registerLayoutChecker();
        detectSoftInputEventFrameLayout.clearSoftInputListener();
        detectSoftInputEventFrameLayout.enableHideOnTouch();
        detectSoftInputEventFrameLayout.disableInterceptTouch();

        mResultView = (SearchResultView) findViewById(R.id.result);

        findViewById(R.id.search_main_layout).setOnClickListener(mClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (menu == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.search_activity_actions, menu);
        final MenuItem item = menu.findItem(R.id.action_search);

        mSearchView = (StyledSearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint(getString(R.string.search_input_hint));
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        // The expand call is posted so it runs after the action view is attached, which opens the
        // search box without a tap.
        mSearchView.post(new Runnable() {

            @Override
            public void run() {
                MenuItemCompat.expandActionView(item);
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, mOnActionExpandListener);

        MenuItem info = menu.findItem(R.id.action_do_search);
        MenuItemCompat.setActionView(info, R.layout.abc_btn_search);

        // A search from this button passes fromSubmit as false, so the keyboard stays open.
        MenuItemCompat.getActionView(info).findViewById(R.id.btn_do_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = mSearchView.getQuery().toString();
                if (!StringUtils.isEmpty(query)) {
                    search(query, false);
                } else {
                    ToastUtil.show(R.string.search_input_hint, 0);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            search(query, true);
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every text change runs a new search, and clearing the text hides the results
            // instead.
            if (!StringUtils.isEmpty(newText)) {
                search(newText, false);
            } else {
                mResultView.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    };

    private final MenuItemCompat.OnActionExpandListener mOnActionExpandListener = new MenuItemCompat.OnActionExpandListener() {

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Collapsing the search box closes the whole screen.
            finish();
            return true;
        }
    };

    /**
     * Returns -1 for anything Long.parseLong rejects, such as "abc", "12 3" or a number beyond the
     * long range.
     */
    private long getRoomId(String query) {
        try {
            return Long.parseLong(query);
        } catch (Exception exception) {
            return -1L;
        }
    }

    private void search(String query, boolean fromSubmit) {
        // Results from the previous query are cleared before each new search.
        mResultView.clearResults();
        long roomId = getRoomId(query);
        // For example, "123" starts a room search for 123. "0", "-1" and "abc" start a keyword
        // search with the raw text, while "-7" passes both checks and starts a room search.
        if (roomId != -1 && roomId != 0) {
            mResultView.startSearch(Long.valueOf(roomId), SearchResultView.SearchType.ROOM_TYPE);
        } else {
            mResultView.startSearch(query, SearchResultView.SearchType.KEY_TYPE);
        }
        if (fromSubmit) {
            KeyboardUtil.hideKeyboard(mSearchView);
        }
        // The result view is made visible after every search, undoing the INVISIBLE state set when
        // the text was empty.
        mResultView.setVisibility(View.VISIBLE);
    }

}
