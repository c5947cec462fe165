/*
 * Drives the gift-count popup under Robolectric by showing it at an anchor view, reading the
 * adapter behind its list and clicking rows directly. The adapter holds one more row than the
 * label array. Row 0 is expected to switch the send-gift marquee flag, both in ApiUrls and in the
 * saved preferences, and leave the popup open. Row n+1 is expected to hand values[n] to the
 * listener and close the popup.
 */
package com.brirovio.android.beauty.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GiftCountPopupTest {

    @Test
    public void choosingACountRowHandsItsValueAndTheFirstRowSwitchesTheMarquee() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preferences are initialised and the marquee is set to false first, so the click on row 0
        // has an off state to turn on and a store to write send_gift_marquee to.
        PrefsHelper.initPreferences(activity);
        ApiUrls.setSendGiftMarquee(false);
        FrameLayout parent = new FrameLayout(activity);
        View anchor = new View(activity);
        parent.addView(anchor);
        activity.setContentView(parent);
        // A one-element array lets the anonymous listener write the chosen count. The -1 marks
        // that no row has been picked yet.
        final int[] chosen = {-1};
        GiftCountPopup popup = new GiftCountPopup(activity, new GiftCountPopup.GiftCountListener() {
            @Override
            public void onSendCountSelected(int count) {
                chosen[0] = count;
            }
        });
        popup.showAtAnchor(anchor, 400, 800);
        // Runs the queued main-looper work before the popup's list is read.
        ShadowLooper.idleMainLooper();

        ListAdapter adapter = ((ListView) popup.getContentView().findViewById(R.id.list)).getAdapter();
        String[] labels = activity.getResources().getStringArray(R.array.gift_count_labels);
        int[] values = activity.getResources().getIntArray(R.array.gift_count_values);
        // There is one extra row at position 0, the marquee switch, so label i sits at row i+1.
        assertEquals(labels.length + 1, adapter.getCount());

        adapter.getView(0, null, null).performClick();
        assertTrue(ApiUrls.isSendGiftMarquee());
        assertTrue(PrefsHelper.getPreferences().getBoolean("send_gift_marquee", false));
        assertTrue(popup.isShowing());

        // Row 2 therefore shows labels[1], and its click should report values[1].
        View row = adapter.getView(2, null, null);
        assertEquals(labels[1], ((TextView) row).getText().toString());
        row.performClick();
        assertEquals(values[1], chosen[0]);
        assertFalse(popup.isShowing());
    }
}
