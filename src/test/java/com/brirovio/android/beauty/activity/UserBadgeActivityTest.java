/*
 * Checks that the badge screen, opened for user 1001 with IS_MYSELF false, lists that user's
 * single badge from the server. The screen is built from an intent carrying both extras. The test
 * then waits for exactly one data row and reads its name and description.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserBadgeActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        UserScreens.startApp();
    }

    @Test
    public void aUsersBadgesAreListedFromTheZone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserBadgeActivity.class)
                .putExtra(UserBadgeActivity.USER_ID, 1001L)
                .putExtra(UserBadgeActivity.IS_MYSELF, false);
        UserBadgeActivity badges = Robolectric.buildActivity(UserBadgeActivity.class, intent).setup().get();
        final ListView list = ((RefreshLoadLayout) badges.findViewById(R.id.refresh_load_layout)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is checked for null first because the list may not have one yet;
                // headers and footers are subtracted, and exactly one data row is required.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        // Position getHeaderViewsCount() is the first data row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("守护", ((TextView) row.findViewById(R.id.id_badge_name)).getText().toString());
        assertEquals("连续一周守护主播", ((TextView) row.findViewById(R.id.id_badge_desc)).getText().toString());
    }
}
