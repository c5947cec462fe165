/*
 * Posts a topic in family 1 and then a comment on it as the logged-in tester, checking each
 * against the server's topic and comment lists. The topic screen is reached through the details
 * menu's action_add_family_topic item and started from the recorded intent. The comment screen is
 * built directly with the new topic's id and title as extras. Both submissions pass through
 * Screens.enterAuthCode before their screen finishes, and waitForFinish marks the point after
 * which the server is read.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Menus;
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

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Family topics and comments: a member taps 发话题 on the family's screen and posts a topic, then
 * comments on it; each is confirmed with the auth code.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTopicCommentTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        // a loading dialog an earlier test left open belongs to a window that is gone
        Field loading = ToastUtil.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        // The field is static, so set is given a null target object.
        loading.set(null, null);
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token("tester@example.com"));
        GiftSender.refreshFamily(app);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn() && CacheUtils.getObjectCache().contains("my_family");
            }
        });
    }

    private static JsonNode get(String url) throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    /**
     * isFinishing turns true once the screen calls finish(), which here is the sign that a
     * submission went through.
     */
    private static void waitForFinish(final Activity activity) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void memberPostsATopicAndCommentsOnIt() throws Exception {
        FamilyDetailsActivity details = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        Menus.clickWhenShown(details, R.id.action_add_family_topic);
        // The topic screen is started from the intent the details screen recorded, so it gets the
        // family extras the app itself sets.
        Activity addTopic = Screens.start(shadowOf(details).getNextStartedActivity());
        ((EditText) addTopic.findViewById(R.id.title)).setText("周末活动");
        ((EditText) addTopic.findViewById(R.id.content)).setText("一起去唱歌");
        // The confirm menu item submits the topic, and the auth code has to be entered before the
        // screen finishes.
        shadowOf(addTopic).clickMenuItem(R.id.action_confirm);
        Screens.enterAuthCode();
        waitForFinish(addTopic);

        // Index 0 is taken as the topic just posted, so the newest topic comes first; two topics
        // in all means the family had one before.
        JsonNode topics = get(ApiUrls.getServerUrl() + "topic/list/1?size=20&page=1").path("data");
        JsonNode topic = topics.get(0);
        assertEquals("周末活动", topic.path("title").asText());
        assertEquals(2, topics.size());

        // The topic's _id goes in as text, the same value the comment list is fetched by below.
        FamilyAddCommentActivity addComment = Robolectric.buildActivity(FamilyAddCommentActivity.class,
                new Intent(app, FamilyAddCommentActivity.class).putExtra("topic_id", topic.path("_id").asText())
                        .putExtra("topic_title", "周末活动")).setup().get();
        ((EditText) addComment.findViewById(R.id.content)).setText("我也去");
        addComment.findViewById(R.id.btn_commit).performClick();
        Screens.enterAuthCode();
        waitForFinish(addComment);

        // Comments are read from the base URL's /comments/list/ path, not from the server URL the
        // topic list used; the author shows by the tester's nick name, 测试用户.
        JsonNode comments = get(ApiUrls.getBaseUrl() + "/comments/list/" + topic.path("_id").asText()).path("data");
        assertEquals(1, comments.size());
        assertEquals("我也去", comments.get(0).path("content").asText());
        assertEquals("测试用户", comments.get(0).path("nick_name").asText());
    }
}
