/*
 * Shows a GrabSofaDialog for slot 3 at a base price of 500. Each tap on the add button must raise
 * the shown price by 100. Confirming must pass the slot and the raised price to the listener and
 * close the dialog.
 */
package com.brirovio.android.beauty.widget.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.brirovio.android.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrabSofaDialogTest {

    @Test
    public void eachRaiseAddsOneHundredCoinsAndConfirmOffersTheRaisedPrice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // -1 marks the listener as not yet called, and the array lets the anonymous listener write
        // its results back.
        final long[] offer = {-1, -1};
        GrabSofaDialog dialog = new GrabSofaDialog(activity, 3, 500, new GrabSofaDialog.OnGrabSofaRequestListener() {
            @Override
            public void onGrabSofaRequest(int slotIndex, long price) {
                offer[0] = slotIndex;
                offer[1] = price;
            }
        });
        dialog.show();
        TextView price = (TextView) dialog.findViewById(R.id.id_grab_sofa_coin_count);
        // The expected text is built with the same format string as the shown price, so the test
        // does not depend on the string's wording.
        assertEquals(activity.getString(R.string.sofa_base_price, 500L), price.getText().toString());

        for (int i = 0; i < 3; i++) {
            dialog.findViewById(R.id.id_grab_sofa_add_btn).performClick();
        }
        // Three raises: 500 + 3 × 100 = 800.
        assertEquals(activity.getString(R.string.sofa_base_price, 800L), price.getText().toString());

        dialog.findViewById(R.id.id_grab_confirm_btn).performClick();
        assertEquals(3, offer[0]);
        assertEquals(800, offer[1]);
        assertFalse(dialog.isShowing());
    }
}
