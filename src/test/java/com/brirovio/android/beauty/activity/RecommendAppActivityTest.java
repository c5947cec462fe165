/*
 * Runs RecommendAppActivity under TTShowBaseApplication against the server's recommend data. The
 * first test taps the first app's download button and waits for an ACTION_VIEW install intent for
 * a package file on disk. It then waits for the server's download count of that app to read 121.
 * The second test calls onDownloadFinished directly, with no row tapped, and expects the same
 * count. apps unwraps the header adapter so that index 0 is always the first app.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.ServerRule;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** App recommendations: the list from the recommend server, a download, its count and the install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class RecommendAppActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * When the list has headers or footers its adapter is a HeaderViewListAdapter; the wrapped
     * adapter is returned so indexes count apps only.
     */
    private static ListAdapter apps(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void recommendedAppIsDownloadedCountedAndOfferedForInstall() {
        final RecommendAppActivity activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        final ListView list = ((RefreshLoadLayout) activity.findViewById(R.id.id_credits_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes with at least one app; more are allowed.
                return apps(list).getCount() >= 1;
            }
        });
        View row = apps(list).getView(0, null, list);
        assertEquals("天天音乐", ((TextView) row.findViewById(R.id.id_recommend_app_name)).getText().toString());

        row.findViewById(R.id.id_app_download).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity below reads the
                // same one once ACTION_VIEW shows up.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        // This is the MIME type for an Android package. The data URI's path must name an existing
        // file, so the download was written before the install was offered.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).isFile());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is read from the server's recommend_apps snapshot and compared as
                // text.
                return "121".equals(server.server().snapshot("recommend_apps").path(0).path("download_count").asText());
            }
        });
    }

    @Test
    public void downloadFinishedInAScreenWhereNoRowWasTappedIsStillCounted() {
        ActivityController<RecommendAppActivity> screen = Robolectric.buildActivity(RecommendAppActivity.class).setup();
        RecommendAppActivity activity = screen.get();
        final ListView list = ((RefreshLoadLayout) activity.findViewById(R.id.id_credits_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apps(list).getCount() >= 1;
            }
        });
        // The download_url of the first recommended app comes from the server, so it matches what
        // the screen listed.
        String url = UserScreens.get("recommend?page=0&size=0").path("data").get(0).path("download_url").asText();

        try {
            // The same URL is passed as the first and third argument, with a file path under the
            // activity's files dir. No click has happened, so no row is tied to this download.
            activity.onDownloadFinished(url, new File(activity.getFilesDir(), "app1.apk").getPath(), url);

            ServerRule.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "121".equals(server.server().snapshot("recommend_apps").path(0).path("download_count").asText());
                }
            });
        } finally {
            // destroy runs in finally, so the screen is torn down even when the wait fails.
            screen.destroy();
        }
    }
}
