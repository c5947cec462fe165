/*
 * Runs the live room against StubServer to check two feather counters: the user's own count in
 * id_user_feather_num and the star's total in StarFeatherCountView. The first test lets simulated
 * minutes pass until the own count rises. It then sends a feather by clicking the counter's
 * parent, and checks both counters, the chat and the server's stored count. The second test posts
 * a feather notice through EventCenter while the activity is only created. The star's count must
 * still be empty then, and must later come from the server alone.
 */
package com.brirovio.android.beauty.widget.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.activity.LiveActivity;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.service.MainService;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.brirovio.android.beauty.widget.live.top.StarFeatherCountView;
import com.fasterxml.jackson.databind.JsonNode;
import com.lansabex.android.sdk.lib.util.JsonUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Feathers in the live room: one more every ten minutes from the server, sent to the star with
 * the feather button.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatherTest {

    /**
     * With no order this rule has the default, lower than 1, so it wraps LiveRoom: the server
     * starts before the room rule and stops after it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Rule(order = 1)
    public LiveRoom room = new LiveRoom();

    /**
     * Only checks the text; waitFor idles the main looper between checks, which lets posted
     * updates reach the view.
     */
    private static void waitForText(final TextView view, final String text) {
        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** The tester's feathers as the stand-in server holds them. */
    private int feathersOnServer() {
        // The tester is the user with _id 1001 in the server's current records.
        for (JsonNode user : server.server().snapshot("users")) {
            if (user.path("_id").asLong() == 1001) {
                return user.path("finance").path("feather_count").asInt();
            }
        }
        throw new AssertionError("no tester");
    }

    @Test
    public void aFeatherAmassedOverTimeIsSentToTheStar() throws Exception {
        // data.json's tester holds 3 feathers; the star has received 120
        LiveRoom.logIn("tester@example.com");
        // the next start of the app finds the remembered login
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        LiveActivity activity = room.enter(2001, "小美");
        final TextView mine = (TextView) activity.findViewById(R.id.id_user_feather_num);
        TextView stars = Screens.find(activity.getWindow().getDecorView(), StarFeatherCountView.class);
        // The own count is shown with a × prefix, so 3 feathers read "×3".
        waitForText(mine, "×3");
        waitForText(stars, "120");

        ServerRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each check moves the main looper's clock one minute, so a ten-minute award comes
                // due after about ten checks, well inside waitFor's ten real seconds.
                shadowOf(getMainLooper()).idleFor(1, TimeUnit.MINUTES);
                return "×4".equals(mine.getText().toString());
            }
        });
        // The award is stored on the server as well: 3 + 1 = 4.
        assertEquals(4, feathersOnServer());

        ((View) mine.getParent()).performClick();
        // The own count drops at once on the click, while the star's total rises only later, from
        // 120 to 121.
        assertEquals("×3", mine.getText().toString());
        waitForText(stars, "121");
        LiveRoom.waitForChat(activity, "我送给小美羽毛");
        // After the send the server holds 4 − 1 = 3.
        assertEquals(3, feathersOnServer());
    }

    @Test
    public void aFeatherSentBeforeTheStarsCountIsShownLeavesItToTheServerTotal() {
        LiveRoom.logIn("tester@example.com");
        // Only create runs here, so the room has not yet shown the star's total.
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("room_id", 2001L).putExtra("star_id", 2001L)
                        .putExtra("star_nick_name", "小美").putExtra("is_live", true)).create();
        TextView stars = Screens.find(controller.get().getWindow().getDecorView(), StarFeatherCountView.class);
        // 路人甲's feather reaches the room before the star info does
        EventCenter.getInstance().post(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, JsonUtils.fromJson(
                "{\"action\":\"feather.send\",\"data_d\":{\"_id\":1002,\"nick_name\":\"路人甲\"}}",
                Message.SendFeatherModel.class));
        // The early notice must leave the star's count empty instead of starting a total from it.
        assertEquals("", stars.getText().toString());
        // The remaining lifecycle steps let the room load the star's total, which must be the
        // server's 120 with the early feather not added on top.
        controller.start().postCreate(null).resume().visible();
        waitForText(stars, "120");
        // This activity was built by hand, not through LiveRoom, so the test ends its lifecycle
        // itself.
        controller.pause().stop().destroy();
    }
}
