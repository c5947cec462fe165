/*
 * Checks that SlotGameDialog shows the server's reward after each press of start. The test signs
 * in through AppSetup, loads room 2001 into LiveRoomState and clicks the start button twice. After
 * each click it waits until the reward text equals slot_reward_format filled with the expected
 * reward name. tearDown removes the cached token and user and resets the room, because those are
 * static and would carry over into other tests.
 */
package com.brirovio.android.beauty.lib.widget.slotgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The Application does the set-up until the manifest names it.
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class SlotGameDialogTest {
    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void tearDown() {
        CacheUtils.getObjectCache().remove("AccessToken");
        CacheUtils.getObjectCache().remove("UserInfo");
        LiveRoomState.resetState();
    }

    @Test
    public void eachStartShowsTheRewardOfTheServersSlotResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSetup.logIn(activity);
        // No star_id is put in the intent. Only the room id and the live flag are loaded.
        LiveRoomState.loadFromIntent(new Intent().putExtra("room_id", 2001L).putExtra("is_live", true));
        SlotGameDialog dialog = new SlotGameDialog(activity);
        dialog.show();
        final TextView reward = (TextView) dialog.findViewById(R.id.id_slot_reward);

        // data.json's rewards come in turn: coin (星币), then feather (羽毛)
        dialog.findViewById(R.id.id_slot_start_btn).performClick();
        // Building the expected text from the resource keeps the check independent of the format's
        // wording.
        final String coin = activity.getString(R.string.slot_reward_format, "星币");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coin.equals(reward.getText().toString());
            }
        });
        // The second press must change the text to the next reward. Because the wait only checks
        // for equality, a text still showing the coin reward times out instead of passing.
        dialog.findViewById(R.id.id_slot_start_btn).performClick();
        final String feather = activity.getString(R.string.slot_reward_format, "羽毛");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feather.equals(reward.getText().toString());
            }
        });
        // Confirms the text is still the second reward once the wait returns.
        assertEquals(feather, reward.getText().toString());
    }
}
