/*
 * Tests the photo gallery of star 2001, opened with an already-fetched photo list passed in the
 * intent. openGallery fetches that list through the app's own request at a chosen page size, waits
 * for the callback, and builds the gallery on position 0. The praise tests compare the on-screen
 * label with the count serverPraise reads back for the first photo. The save test fetches with
 * page size 1, so the photo at the pager's second position has not come with the list.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.model.StarPhotoListResult;
import com.brirovio.android.beauty.lib.request.PublicInformRequest;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.lib.request.RequestCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StarGalleryActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        UserScreens.startApp();
    }

    private StarGalleryActivity openGallery() {
        return openGallery(30);
    }

    private StarGalleryActivity openGallery(int pageSize) {
        // The one-element array lets the anonymous callback hand its result back, since a captured
        // local must be effectively final.
        final StarPhotoListResult[] photos = new StarPhotoListResult[1];
        PublicInformRequest.getStarPhotoList(2001, 1, pageSize).execute(new RequestCallback<StarPhotoListResult>() {
            @Override
            public void onSuccess(StarPhotoListResult result) {
                photos[0] = result;
            }

            @Override
            public void onFailure(StarPhotoListResult result) {
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos[0] != null;
            }
        });
        // The photo list, starting position 0 and the star id all travel in the intent; the id is
        // put as a long under the literal key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarGalleryActivity.class)
                .putExtra(StarGalleryActivity.INTENT_STAR_PHOTO_LIST, photos[0])
                .putExtra(StarGalleryActivity.INTENT_PAGE_INDEX, 0)
                .putExtra("star_id", 2001L);
        return Robolectric.buildActivity(StarGalleryActivity.class, intent).setup().get();
    }

    private static long serverPraise() {
        // Reads the first photo of page 1 at 30 per page, the same page openGallery fetches by
        // default, so the count belongs to the photo shown at position 0.
        return UserScreens.get("photo/list/2001?page=1&size=30").path("data").get(0).path("praise").asLong();
    }

    @Test
    public void praisingAPhotoCountsOnceOnTheServer() {
        UserScreens.signIn("tester@example.com");
        StarGalleryActivity gallery = openGallery();
        final TextView praise = (TextView) gallery.findViewById(R.id.id_gallery_praise);
        assertEquals("12", praise.getText().toString());
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.id_gallery_top_right_btn)).getText().toString());

        // The first praise is awaited on the server before the label and the selected state are
        // checked.
        praise.performClick();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverPraise() == 13;
            }
        });
        assertEquals("13", praise.getText().toString());
        assertTrue(praise.isSelected());

        // A second click on the already-selected praise changes neither the label nor the server
        // count; idling the main looper lets any posted response run before the checks.
        praise.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("13", praise.getText().toString());
        assertEquals(13, serverPraise());
    }

    @Test
    public void praiseNeedsASignedInUser() {
        StarGalleryActivity gallery = openGallery();
        TextView praise = (TextView) gallery.findViewById(R.id.id_gallery_praise);
        // No account is signed in here, and the click leaves the count at 12 both on screen and on
        // the server.
        praise.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("12", praise.getText().toString());
        assertEquals(12, serverPraise());
    }

    @Test
    public void savingAPhotoWhoseBatchHasNotArrivedYetFails() {
        UserScreens.signIn("tester@example.com");
        // Page size 1 means only the first photo arrived with the list, while the pager is still
        // moved to a second position.
        StarGalleryActivity gallery = openGallery(1);
        ((ViewPager) gallery.findViewById(R.id.id_gallery_pager)).setCurrentItem(1);

        // Saving the photo at that second position, whose data has not arrived, ends in the
        // failure toast.
        gallery.findViewById(R.id.id_gallery_save).performClick();

        assertEquals(gallery.getString(R.string.photo_save_fail), ShadowToast.getTextOfLatestToast());
    }
}
