/*
 * Opens family 1's details screen as different viewers and checks the options menu, whose
 * action_confirm item opens a popup list whose labels follow the viewer's role. setUp only clears
 * the cached member list and family info. Each test chooses its viewer through login, which stores
 * a token, refreshes the family and waits for my_family. open then waits for the confirm item to
 * appear, and openMenu clicks it and returns the popup's list. The member test also confirms the
 * exit and reads the server's member list afterwards.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.widget.popup.PopupListAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.concurrent.Callable;

/**
 * The family menu follows the viewer's role: the big leader may dismiss, a member may only exit, a
 * visitor gets no menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyRolesTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSetup.init();
        // the object cache outlives a test: a family an earlier test changed would be shown as is
        CacheUtils.getObjectCache().remove("family_memeber_list_by_family_id1");
        CacheUtils.getObjectCache().remove("family_info_result1");
    }

    private static JsonNode get(String url) throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(url).openStream()));
    }

    /**
     * The viewer is switched by storing that user's token as the access token; waiting for
     * my_family before any screen opens means the role the menu depends on is known.
     */
    private void login(String userName) throws Exception {
        CacheUtils.getObjectCache().put("AccessToken", AppSetup.token(userName));
        GiftSender.refreshFamily(app);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginHelper.isLoggedIn() && CacheUtils.getObjectCache().contains("my_family");
            }
        });
    }

    /**
     * The options menu can exist before it has the action_confirm item, so the wait requires both;
     * the activity is final so the callable can read it.
     */
    private FamilyDetailsActivity open() {
        final FamilyDetailsActivity activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getOptionsMenu() != null
                        && shadowOf(activity).getOptionsMenu().findItem(R.id.action_confirm) != null;
            }
        });
        return activity;
    }

    /**
     * Clicking the item shows a popup window whose content view is the option list itself, so the
     * latest popup window's content is cast straight to a ListView.
     */
    private static ListView openMenu(FamilyDetailsActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_confirm);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView();
    }

    /**
     * Renders each option through the PopupListAdapter and collects the item_text labels in order,
     * so a whole menu is compared as one array, order included.
     */
    private static String[] texts(ListView menu) {
        PopupListAdapter adapter = (PopupListAdapter) menu.getAdapter();
        String[] texts = new String[adapter.getCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((android.widget.TextView) adapter.getView(i, null, menu).findViewById(R.id.item_text))
                    .getText().toString();
        }
        return texts;
    }

    @Test
    public void bigLeaderMayDismiss() throws Exception {
        // The big leader's menu is 申请管理, 管理家族 and 解散家族 in that order.
        login("tester@example.com");
        FamilyDetailsActivity activity = open();
        assertArrayEquals(new String[]{"申请管理", "管理家族", "解散家族"}, texts(openMenu(activity)));
    }

    @Test
    public void memberMayOnlyExitAndExitingLeavesTheFamily() throws Exception {
        // A plain member's menu has the single entry 退出家族.
        login("star1@example.com");
        final FamilyDetailsActivity activity = open();
        ListView menu = openMenu(activity);
        assertArrayEquals(new String[]{"退出家族"}, texts(menu));
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Picking the exit shows a confirm dialog; its primary button sends the exit, and the
        // screen finishes after it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_primary).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Family 1 had two members; after the exit the server lists one.
        JsonNode members = get(ApiUrls.getServerUrl() + "public/family_members/1").path("data");
        assertEquals(1, members.size());
    }

    @Test
    public void visitorGetsNoMenu() {
        final FamilyDetailsActivity activity = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        // Waits for the title 星光家族 and the cached family info, so the menu has had every chance to
        // gain the item before its absence is asserted.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "星光家族".equals(activity.getTitle().toString())
                        && CacheUtils.getObjectCache().contains("family_info_result1");
            }
        });
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_confirm));
    }
}
