/*
 * Walks the big leader through changing family 1's notice across three screens: the details
 * screen's menu starts the settings screen, and the settings' notice row starts the notice editor.
 * Robolectric only records started activities, so each next screen is built by hand from the
 * intent the previous one recorded. After the new notice is submitted, the test reads it back from
 * the server's family info. It also checks that the settings screen, merely paused and resumed,
 * shows the new text.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Manage a family: the big leader picks 管理家族 in the family's menu, opens the family notice in
 * the settings and rewrites it.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilySettingsActivityTest {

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

    @Test
    public void bigLeaderRewritesTheFamilyNotice() throws Exception {
        FamilyDetailsActivity details = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("family_id", 1L)).setup().get();
        // The menu item is clicked once it is shown, and 管理家族 is picked in the resulting popup by
        // its label.
        Menus.clickWhenShown(details, R.id.action_confirm);
        Menus.pick(shadowOf(app).getLatestPopupWindow(), "管理家族");
        // The recorded intent carries whatever extras the details screen gave it, and the settings
        // screen is built from exactly that intent.
        Intent manage = shadowOf(details).getNextStartedActivity();
        assertEquals(FamilySettingsActivity.class.getName(), manage.getComponent().getClassName());
        ActivityController<FamilySettingsActivity> settings = Robolectric.buildActivity(FamilySettingsActivity.class, manage).setup();
        // Before any change the settings show the notice as loaded, 星光家族欢迎你.
        assertEquals("星光家族欢迎你", ((TextView) settings.get().findViewById(R.id.txt_setting_family_notice)).getText().toString());
        settings.get().findViewById(R.id.layout_setting_family_notice).performClick();
        Intent opened = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(FamilyNoticeSettingActivity.class.getName(), opened.getComponent().getClassName());

        final FamilyNoticeSettingActivity notice = Robolectric.buildActivity(FamilyNoticeSettingActivity.class, opened).setup().get();
        ((EditText) notice.findViewById(R.id.edt_family_notice)).setText("周五晚上家族聚会");
        // Submitting finishes the notice screen; the test waits for that finish and only then
        // reads the server.
        notice.findViewById(R.id.btn_modify_family_notice).performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.isFinishing();
            }
        });
        assertEquals("周五晚上家族聚会",
                get(ApiUrls.getServerUrl() + "public/family_info/1").path("data").path("family_notice").asText());

        // The settings screen is only paused and resumed, not rebuilt, so the new notice has to
        // come from its resume path.
        settings.pause().resume();
        assertEquals("周五晚上家族聚会", ((TextView) settings.get().findViewById(R.id.txt_setting_family_notice)).getText().toString());
    }
}
