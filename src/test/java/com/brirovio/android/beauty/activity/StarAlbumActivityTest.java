/*
 * Follows a star's album from her zone to the photo gallery, as the live room's menu would open
 * it. setUp starts the app, then the zone is opened with the extras the room passes. Once two
 * photos show in the zone's photo row, a click on the photo area records the album screen. The
 * test starts that screen, waits for its grid to load the two photos and taps the second cover.
 * The gallery it opens must show the second of two.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album of a star, opened from her zone as the live room's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StarAlbumActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        // Runs before each test so every test starts from a started app.
        UserScreens.startApp();
    }

    @Test
    public void theAlbumListsTheStarsPhotosAndOpensTheGalleryAtTheTappedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarZoneActivity.class)
                .putExtra("is_live", true).putExtra("room_id", 2001L).putExtra("star_nick_name", "小美")
                .putExtra("star_id", 2001L).putExtra("is_view_star_zone", true).putExtra("is_from_live_room", true);
        final Activity zone = Screens.start(intent);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The star's photos load asynchronously, and two children in the row mean both
                // have arrived.
                return ((TableRow) zone.findViewById(R.id.id_user_info_photo_row)).getChildCount() == 2;
            }
        });
        zone.findViewById(R.id.id_photo_layout).performClick();
        // The click only records the album intent, which Screens.start then opens.
        Intent next = shadowOf(zone).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StarAlbumActivity.class.getName(), next.getComponent().getClassName());

        Activity album = Screens.start(next);
        final GridView grid = (GridView) album.findViewById(R.id.drag_pull_grid_view);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid fills asynchronously, so its adapter is polled until both photos are
                // in.
                return grid.getAdapter().getCount() == 2;
            }
        });
        View second = grid.getAdapter().getView(1, null, grid);
        // The second photo's praise button shows its praise count.
        assertEquals("3", ((TextView) second.findViewById(R.id.id_album_praise_btn)).getText().toString());
        second.findViewById(R.id.id_album_cover).performClick();
        Intent gallery = shadowOf(album).getNextStartedActivity();
        assertNotNull(gallery);
        Activity shown = Screens.start(gallery);
        // Tapping the photo at index 1 opens the gallery at position 2 of 2.
        assertEquals("2/2", ((TextView) shown.findViewById(R.id.id_gallery_top_right_btn)).getText().toString());
    }
}
