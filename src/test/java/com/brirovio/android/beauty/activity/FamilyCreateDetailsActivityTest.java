/*
 * Walks the family application from MainActivity: the family tab, the 申请家族 entry, the form and its
 * create button. It then reads the server's application list to confirm what was sent. setUp
 * prepares a logged-in star with no family by putting the token in the object cache and refreshing
 * family data. It goes on only once the cache shows a login and no my_family entry. The static
 * loading dialog in ToastUtil is reset first.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;
import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Create a family: a star without a family taps 申请家族 on the family page, fills in the form and
 * applies.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreateDetailsActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Token of star2; both the cache login and the application-list query use it.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        AppSetup.init();
        // a loading dialog an earlier test left open belongs to a window that is gone
        Field loading = ToastUtil.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        // The field is static, so the target passed to set is null, and the value stored is null
        // too.
        loading.set(null, null);
        token = AppSetup.token("star2@example.com");
        // Logging in here means only putting the token under "AccessToken" in the object cache; no
        // login screen is used.
        CacheUtils.getObjectCache().put("AccessToken", token);
        GiftSender.refreshFamily(RuntimeEnvironment.getApplication());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when a login is visible and refreshFamily has left no
                // my_family entry, the state in which the family page offers the apply entry.
                return LoginHelper.isLoggedIn() && !CacheUtils.getObjectCache().contains("my_family");
            }
        });
    }

    /**
     * Reads the user's family applications from the user API, the server's record of what the form
     * sent.
     */
    private JsonNode applications() throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(ApiUrls.getUserApiUrl()
                + "user/family_apply_list/" + token).openStream())).path("data");
    }

    @Test
    public void applyingSendsTheFamilyNameAndBadgeAndCloses() throws Exception {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.btn_family).performClick();
        // Waits until the apply text shows on the family page, then clicks that view.
        Screens.click(Screens.waitShown(main.findViewById(R.id.main_family_page), "申请家族"));
        // The click only records an intent; Screens.start builds the form screen from it.
        final Activity activity = Screens.start(shadowOf(main).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.id_family_name_edit)).setText("甜心家族");
        ((EditText) activity.findViewById(R.id.id_family_badage_name)).setText("甜心");
        activity.findViewById(R.id.id_create_family_btn).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form closing itself is the signal that the application request has finished.
                return activity.isFinishing();
            }
        });
        JsonNode records = applications();
        // Exactly one application, carrying both entered names and a status of 3.
        assertEquals(1, records.size());
        assertEquals("甜心家族", records.get(0).path("family_name").asText());
        assertEquals("甜心", records.get(0).path("badge_name").asText());
        assertTrue(records.get(0).path("status").asInt() == 3);
    }
}
