/*
 * Fills topic 1 with extra comments through the server API, opens FamilyCommentsActivity on it and
 * checks the list's paging. setUp posts comments whose contents are 2 to 35, each with an auth
 * code the test server issues for the token. Together with the comment already there, that makes
 * 35. The test waits for the first page, asks for more through onLoadStarted as the list itself
 * would, and then expects the rest and the end of loading.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * A family topic's comments: the first 30 come with the screen, the rest when the list asks for
 * more, in pages of 10.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCommentsActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        String token = AppSetup.token("tester@example.com");
        // 34 comments are added, contents "2" through "35", in that order.
        for (int i = 2; i <= 35; i++) {
            get(ApiUrls.getServerUrl() + "comments/add/" + token + "/1?auth_code=" + server.server().authCode(token) + "&content=" + i);
        }
    }

    /**
     * Fetches a URL and parses its body as JSON; setUp ignores the result and posts only for the
     * side effect.
     */
    private static JsonNode get(String url) throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    @Test
    public void commentsComeThirtyFirstThenTheRest() {
        final FamilyCommentsActivity activity = Robolectric.buildActivity(FamilyCommentsActivity.class,
                new Intent(app, FamilyCommentsActivity.class).putExtra("topic_id", "1").putExtra("topic_title", "家族聚会"))
                .setup().get();
        final ListView list = ((RefreshLoadLayout) activity.findViewById(R.id.official_comment_list)).getListView();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adapter position 0 is read without the header offset, so this checks the header,
                // which shows the topic text; row() adds the offset instead.
                return FamilyDetailsActivityTest.rows(list) == 30
                        && "周末一起看小美直播".equals(((TextView) list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.content)).getText().toString());
            }
        });
        // Newest comments come first, so the first data row is the last one added, "35".
        assertEquals("35", ((TextView) FamilyDetailsActivityTest.row(list, 0).findViewById(R.id.content)).getText().toString());

        // Calls the load-more callback directly instead of scrolling the list.
        activity.onLoadStarted(list);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FamilyDetailsActivityTest.rows(list) == 35;
            }
        });
        // The 35th row holds the comment that existed before the test, the oldest one; the second
        // page brought only 5 of a possible 10, which ends loading.
        assertEquals("欢迎大家", ((TextView) FamilyDetailsActivityTest.row(list, 34).findViewById(R.id.content)).getText().toString());
        assertTrue(activity.isAllLoaded());
    }
}
