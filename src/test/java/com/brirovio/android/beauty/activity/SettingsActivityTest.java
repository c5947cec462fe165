/*
 * Checks rows of the settings screen that a logged-in user sees. The switch rows are checked by
 * the state they save: the broadcast marquee switch in preferences and LiveRoomState, and the
 * enter-message switch by what reaches an open live room's chat. Another test shows the theme row
 * in a debuggable build and checks that the screen moves to the next theme. The clock row is
 * checked to open the clock list. setUp runs before each test and leaves a fresh settings screen
 * in settings, with the rules providing the server and the room.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.ActivityStack;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.LiveRoom;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.lib.util.SdkInitializer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Settings: a switch row saves its choice, the clock row opens the clocks (logging out: SettingsLogoutTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * A higher order puts this rule inside the server rule, so the room starts after the server
     * and ends before it.
     */
    @Rule(order = 1)
    public LiveRoom room = new LiveRoom();

    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Initialises the app, logs in, then opens the screen, so it is built for a logged-in
        // user.
        Context context = AppSetup.init();
        AppSetup.logIn(context);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void broadcastMarqueeSwitchIsSaved() {
        CheckBox box = (CheckBox) settings.findViewById(R.id.settings_broadcast_checkbox);
        // The marquee switch starts on.
        assertTrue(box.isChecked());

        settings.findViewById(R.id.settings_broadcast_switcher_layout).performClick();

        assertFalse(box.isChecked());
        // A single click on the row updates the checkbox, the saved preference and LiveRoomState
        // together, and shows the toast.
        assertFalse(PrefsHelper.getPreferences().getBoolean("show_broadcast_marquee", true));
        assertFalse(LiveRoomState.isShowBroadcastMarquee());
        assertEquals("已关闭广播跑道", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enterMessageSwitchGovernsTheRoomsEnterMessages() {
        // Enters room 2001 so pushed room messages reach its chat window.
        final LiveActivity live = room.enter(2001, "小美");
        View row = settings.findViewById(R.id.settings_enter_message_switcher_layout);
        row.performClick();
        // Turning off enter messages leaves the gift marquee on.
        assertTrue(LiveRoomState.isShowGiftMarquee());
        server.server().pushToRoom("2001", "{\"action\":\"room.change\",\"data_d\":{\"_id\":1002,\"nick_name\":\"路人甲\"}}");
        server.server().pushToRoom("2001", "{\"action\":\"sys.notice\",\"data_d\":{\"msg\":\"系统公告\"}}");
        // The notice is pushed after the enter message, so once the notice shows, the enter
        // message has been handled and should not appear.
        waitForChat(live, "系统公告");
        assertFalse(LiveRoom.chatOf(live, R.id.integrated_channels_chat_window).toString().contains("路人甲"));

        // A second click turns enter messages back on, and the next user's entry does show in the
        // chat.
        row.performClick();
        server.server().pushToRoom("2001", "{\"action\":\"room.change\",\"data_d\":{\"_id\":1015,\"nick_name\":\"至尊会员\"}}");
        waitForChat(live, "至尊会员");
    }

    private static void waitForChat(final LiveActivity live, final String text) {
        // Messages pushed to the room reach the chat asynchronously, so the text is polled for.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRoom.chatOf(live, R.id.integrated_channels_chat_window).toString().contains(text);
            }
        });
    }

    @Test
    public void themeRowGivesTheOpenScreensTheNextTheme() {
        // the theme row shows in a debuggable build only
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        // the screens earlier tests of this process left in the stack are not open any more
        ActivityStack.getInstance().getActivities().clear();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // A fresh screen starts on the normal theme.
        assertEquals(R.style.Theme_Normal, controller.get().getThemeResID());

        controller.get().findViewById(R.id.id_settings_set_theme_layout).performClick();
        // The theme change is posted, so the main looper is idled before the theme is read.
        shadowOf(getMainLooper()).idle();

        assertEquals(R.style.Theme_Pink, controller.get().getThemeResID());
        // The window background is checked as well, so the new theme is applied and not only
        // recorded.
        assertEquals(0xFFFFE4EC, ((ColorDrawable) controller.get().getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void belleClockRowOpensTheClocks() {
        // Visible for the logged-in user set up in setUp.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.id_settings_belle_clock_layout).getVisibility());
        settings.findViewById(R.id.id_settings_belle_clock_layout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BelleClockListActivity.class.getName(), next.getComponent().getClassName());
    }
}
