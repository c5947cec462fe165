/*
 * Exercises RefreshLoadLayout's refresh and load-more flows with counting listeners. setUp
 * attaches the layout to an activity and counts each onRefreshStarted and onLoadStarted call in
 * the refreshes and loads fields. It enables load-more with a checker that reads the allLoaded
 * field, so a test can flip that flag mid-run. The first test takes an empty list through a start,
 * a duplicate start, a failed finish and a retry by tapping the hint. The second test fills the
 * list, lays it out at a fixed size and scrolls it to the end to trigger paged loads.
 */
package com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.hint.RequestHintView;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.AllLoadedChecker;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.LoadListener;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.listener.RefreshListener;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The refresh and load-more list every paged screen uses: starting, finishing, retrying, loading on. */
@RunWith(RobolectricTestRunner.class)
public class RefreshLoadLayoutTest {

    private Activity activity;
    private RefreshLoadLayout layout;
    private int refreshes;
    private int loads;
    /**
     * The AllLoadedChecker reads this field on every check, so changing it alters the layout's
     * next decision without registering anything again.
     */
    private boolean allLoaded;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitializer.init(activity.getApplication());
        layout = new RefreshLoadLayout(activity);
        activity.setContentView(layout);
        layout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refreshes++;
            }
        });
        layout.setLoadListener(new LoadListener() {
            @Override
            public void onLoadStarted(View view) {
                loads++;
            }
        });
        layout.enableLoadMore(new AllLoadedChecker() {
            @Override
            public boolean isAllLoaded() {
                return allLoaded;
            }
        });
    }

    /**
     * Returns the first direct child of the layout that is a RequestHintView, and fails the test
     * if there is none.
     */
    private RequestHintView hint() {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RequestHintView) {
                return (RequestHintView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no hint view");
    }

    /**
     * Reads the first TextView directly inside the hint. A null result, from a hint with no such
     * child, fails the text assertions.
     */
    private String hintText() {
        RequestHintView hint = hint();
        for (int i = 0; i < hint.getChildCount(); i++) {
            if (hint.getChildAt(i) instanceof TextView) {
                return ((TextView) hint.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void anEmptyListThatFailedToLoadRetriesWithATapOnItsHint() {
        layout.setFailedHint("加载失败了");
        // On an empty list, starting a refresh calls the listener once and puts the hint_loading
        // string in the hint.
        layout.startRefreshing();
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        assertEquals(activity.getString(R.string.hint_loading), hintText());
        // a second start while one runs is not passed on
        layout.startRefreshing();
        assertEquals(1, refreshes);

        // Passing false reports a failed refresh. The hint then shows the text given to
        // setFailedHint.
        layout.onRefreshComplete(false);
        assertFalse(layout.isRefreshing());
        assertEquals("加载失败了", hintText());

        // Tapping the failed hint starts a new refresh, so the count goes from 1 to 2.
        hint().performClick();
        assertEquals(2, refreshes);
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilAllAreLoaded() {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            rows.add("room " + i);
        }
        layout.getListView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        // The refresh is ended as successful before scrolling, so the load counted below comes
        // from load-more and not from a refresh.
        layout.onRefreshComplete(true);
        LoadListView list = (LoadListView) layout.getListView();
        // Measuring and laying out at 480 by 2000 gives the rows and the footer real positions
        // before the scroll callbacks are called by hand.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // three rows and the footer, all on screen
        list.onScroll(list, 0, 4, 4);
        // State 0 is AbsListView's idle scroll state, and the end-of-list check is expected to run
        // on it.
        list.onScrollStateChanged(list, 0);
        assertEquals(1, loads);
        // no second load while one runs
        list.onScrollStateChanged(list, 0);
        assertEquals(1, loads);

        // setLoadSucceeded(false) ends the running load. With allLoaded now true, the next idle
        // scroll starts no load, and loads stays at 1.
        layout.setLoadSucceeded(false);
        allLoaded = true;
        list.onScrollStateChanged(list, 0);
        assertEquals(1, loads);
    }
}
