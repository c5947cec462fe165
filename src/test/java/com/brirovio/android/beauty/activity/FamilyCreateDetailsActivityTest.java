package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.ToastUtil;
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

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Create a family: a star without a family fills in the form and applies.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyCreateDetailsActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private String token;

    @Before
    public void setUp() throws Exception {
        AppSetup.init();
        // a loading dialog an earlier test left open belongs to a window that is gone
        Field loading = ToastUtil.class.getDeclaredField("loadingDialog");
        loading.setAccessible(true);
        loading.set(null, null);
        token = AppSetup.token("star2@example.com");
        CacheUtils.getObjectCache().put("AccessToken", token);
    }

    private JsonNode applications() throws Exception {
        return JsonUtils.getObjectMapper().readTree(StringUtils.readString(new URL(ApiUrls.getUserApiUrl()
                + "user/family_apply_list/" + token).openStream())).path("data");
    }

    @Test
    public void applyingSendsTheFamilyNameAndBadgeAndCloses() throws Exception {
        final FamilyCreateDetailsActivity activity = Robolectric.setupActivity(FamilyCreateDetailsActivity.class);
        ((EditText) activity.findViewById(R.id.id_family_name_edit)).setText("甜心家族");
        ((EditText) activity.findViewById(R.id.id_family_badage_name)).setText("甜心");
        activity.findViewById(R.id.id_create_family_btn).performClick();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JsonNode records = applications();
        assertEquals(1, records.size());
        assertEquals("甜心家族", records.get(0).path("family_name").asText());
        assertEquals("甜心", records.get(0).path("badge_name").asText());
        assertTrue(records.get(0).path("status").asInt() == 3);
    }
}
