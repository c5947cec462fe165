/*
 * Robolectric tests cover the family page opened from MainActivity's left menu. After logging in,
 * the button opens the page, and the test idles and waits until the list shows a row for 星光家族. The
 * row must show its leader. A tap on it must start FamilyDetailsActivity with the family's id and
 * name. A second test destroys a main screen and checks that it leaves no FamilyPage,
 * FamilyListView or RankPage among the DataListeners registered since it was built.
 */
package com.brirovio.android.beauty.widget.main.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.FamilyDetailsActivity;
import com.brirovio.android.beauty.activity.MainActivity;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.EventListeners;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.main.FamilyListView;
import com.brirovio.android.beauty.widget.main.FamilyPageHeadView;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Browsing families: the left menu opens the family page, which lists the server's families; a tap
 * opens the family's details.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyPageTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() {
        // Resets the login and the cached family list, so the next test loads families from the
        // server again.
        LoginHelper.clearUserCache();
        CacheUtils.getObjectCache().remove("all_family_list");
    }

    /** The list's row that shows the family name (the page's header shows the user's own family). */
    private static View row(View view, String name) {
        // Only the rows the ListView has laid out as children are searched, so a row scrolled out
        // of view is not found.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = (TextView) row.findViewById(R.id.id_family_name);
                // The page's head view is skipped because it holds the user's own family name in
                // the same text id, and hidden rows and rows without that text are skipped too.
                if (!(row instanceof FamilyPageHeadView) && row.isShown() && text != null
                        && name.equals(text.getText().toString())) {
                    return row;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theFamilyPageListsTheServersFamiliesAndATapOpensTheFamily() {
        Context context = RuntimeEnvironment.getApplication();
        AppSetup.logIn(context);
        final Activity main = Screens.start(new Intent(context, MainActivity.class));

        // The left menu button opens the family page within MainActivity.
        main.findViewById(R.id.btn_family).performClick();
        final View page = main.findViewById(R.id.main_family_page);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the looper 100 ms on, so that posted layout and adapter updates
                // run before the rows are searched.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return row(page, "星光家族") != null;
            }
        });

        View row = row(page, "星光家族");
        // The leader text joins a label and the leader's nick name.
        assertEquals("族长：测试用户", ((TextView) row.findViewById(R.id.id_family_manager_info)).getText().toString());
        row.performClick();
        // The tap only queues the intent, which is read from the main screen's shadow.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(FamilyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 0 is the default if the extra is missing, so the check also fails when the id is not
        // passed.
        assertEquals(1L, details.getLongExtra("family_id", 0));
        assertEquals("星光家族", details.getStringExtra("family_name"));
    }

    @Test
    public void aClosedMainScreenLeavesNeitherItsFamilyNorItsRankPageRegistered() {
        // Snapshot before the main screen exists; only listeners added after it are judged.
        Set<DataListener> before = EventListeners.registered();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        for (DataListener listener : EventListeners.registered()) {
            if (!before.contains(listener)) {
                // The class name is the assertion message, so a failure shows which page type
                // stayed registered.
                assertFalse(listener.getClass().getName(), listener instanceof FamilyPage
                        || listener instanceof FamilyListView || listener instanceof RankPage);
            }
        }
    }
}
