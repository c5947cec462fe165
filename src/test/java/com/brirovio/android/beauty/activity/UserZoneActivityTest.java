/*
 * Tests the signed-in user's own profile screen against the server. open logs in through AppSetup
 * and builds the screen through a controller kept in a field, so tearDown can pause, stop and
 * destroy it before clearing the cached user. Editing a field opens a dialog list: pick clicks one
 * entry of the latest dialog, and waitForServer polls the first user of the server snapshot until
 * a field holds the expected text. The portrait test routes both the crop's write and the later
 * read through a shadow content resolver backed by one in-memory buffer. It then compares the
 * bytes the server serves with that buffer.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.UserInfoResult;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * My profile, as the left menu opens it for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserZoneActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Kept so tearDown can end the lifecycle and the portrait test can pause and resume around the
     * delivered result; it stays null if a test fails before open.
     */
    private ActivityController<UserZoneActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is torn down before the user cache is cleared, so the next test starts
            // signed out.
            controller.pause().stop().destroy();
        }
        LoginHelper.clearUserCache();
    }

    private UserZoneActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        AppSetup.logIn(context);
        controller = Robolectric.buildActivity(UserZoneActivity.class, new Intent(context, UserZoneActivity.class)).setup();
        return controller.get();
    }

    private JsonNode me() {
        // The tests treat the first user of the snapshot as the signed-in account.
        return server.server().snapshot("users").get(0);
    }

    private void waitForServer(final String field, final String value) {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // asText renders numbers as decimal text, so numeric fields such as sex compare
                // against strings like "0".
                return value.equals(me().path(field).asText());
            }
        });
    }

    private static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        // performItemClick needs a view, so one is built from the adapter at the same position;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it; used to fetch the image the
     * server serves.
     */
    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void genderLocationAndConstellationAreSavedOnTheServer() {
        UserZoneActivity zone = open();
        // The starting labels come from the server's data for this account.
        assertEquals("男", text(zone, R.id.id_gender_textview));
        assertEquals("巨蟹座", text(zone, R.id.id_constellation_textview));
        assertEquals("上海", text(zone, R.id.id_location_textview));

        zone.findViewById(R.id.layout_gender_view).performClick();
        // Entry 0 of the gender list is saved as sex 0, whose label is then read back.
        pick(R.id.list_view, 0);
        waitForServer("sex", "0");
        assertEquals("女", text(zone, R.id.id_gender_textview));

        zone.findViewById(R.id.layout_constellation_view).performClick();
        // Constellation entry 5 is saved as 5; its label is checked at the end, after the location
        // change.
        pick(R.id.list_view, 5);
        waitForServer("constellation", "5");

        zone.findViewById(R.id.layout_location_view).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView provinces = (ListView) picker.findViewById(R.id.location_province_list);
        // Province 4 and then city 1 give the location text 广东-深圳, province and city joined by a
        // hyphen.
        provinces.performItemClick(provinces.getAdapter().getView(4, null, provinces), 4, 4);
        pick(R.id.location_city_list, 1);
        waitForServer("location", "广东-深圳");

        assertEquals("处女座", text(zone, R.id.id_constellation_textview));
        assertEquals("广东-深圳", text(zone, R.id.id_location_textview));
        assertEquals(0, me().path("sex").asInt());
        assertEquals(5, me().path("constellation").asInt());
        // The edits reach the cached UserInfo as well, not only the server and the labels.
        UserInfoResult cached = (UserInfoResult) CacheUtils.getObjectCache().get("UserInfo");
        assertEquals("广东-深圳", cached.getData().getLocation());
        assertEquals(0, cached.getData().getSex());
    }

    @Test
    public void aCroppedPortraitIsUploadedKeptByTheServerAndBecomesTheProfilePicture() throws Exception {
        final UserZoneActivity zone = open();
        // The phone's media store: what the crop writes under the new image's uri is read back from it.
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(zone.getContentResolver());
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        media.registerOutputStreamSupplier(image, new Supplier<OutputStream>() {
            @Override
            public OutputStream get() {
                // Each write starts from an empty buffer, so only the last crop's bytes are kept.
                stored.reset();
                return stored;
            }
        });
        media.registerInputStreamSupplier(image, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                // Every read gets a new stream over the bytes written so far.
                return new ByteArrayInputStream(stored.toByteArray());
            }
        });

        zone.findViewById(R.id.layout_portrait).performClick();
        // Entry 1 of the portrait menu starts a GET_CONTENT request for a result.
        pick(R.id.list_view, 1);
        Intent crop = shadowOf(zone).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, crop.getAction());
        // A 153 by 153 red bitmap is delivered as the data extra of the result.
        Bitmap cropped = Bitmap.createBitmap(153, 153, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // Pausing before receiveResult and resuming after it follows the order in which a
        // returning activity gets its result, between pause and resume.
        controller.pause();
        shadowOf(zone).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        controller.resume();

        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserInfoResult cached = (UserInfoResult) CacheUtils.getObjectCache().get("UserInfo");
                // Waits until the server's pic is an upload path and the cached user info carries
                // the same url, so the server and the cache agree.
                return me().path("pic").asText().contains("/img/upload/")
                        && me().path("pic").asText().equals(cached.getData().getPicUrl());
            }
        });
        // Reads the profile as the zone endpoint serves it for user 1001, and checks that its
        // picture url points at the local server.
        String url = UserScreens.get("zone/user_info/1001").path("data").path("pic").asText();
        assertTrue(url.startsWith("http://127.0.0.1:"));
        // The served image must match, byte for byte, what the screen wrote to the media store.
        assertArrayEquals(stored.toByteArray(), bytes(new URL(url).openStream()));
    }
}
