/*
 * Robolectric tests of AboutActivity under TTShowBaseApplication. One hands an e carrying "2.0" to
 * c.setAvailableUpdate, taps the update row, and checks what c reports as shown and the two update
 * keys written to preferences. The other follows the help row into HelpActivity, builds that
 * activity from the captured intent, and checks the exact URL its WebView loaded.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.lib.util.PrefsHelper;
import com.umeng.update.c;
import com.umeng.update.e;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** About: the update check through the Umeng update stand-in, and the help page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        // Clears what c.setAvailableUpdate was given, so a value set in one test cannot leak into
        // the next.
        c.setAvailableUpdate(null);
    }

    @Test
    public void updateCheckOffersTheNewVersion() {
        c.setAvailableUpdate(new e("2.0"));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(R.id.id_settings_update_layout).performClick();
        // Runs the work the click queued on the main looper, so its effects exist before the
        // assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("2.0", c.getShownUpdate().version);
        assertTrue(PrefsHelper.getPreferences().getBoolean("is_need_update", false));
        // The time is read with a default of 0, so any positive value shows that the click
        // recorded a check time.
        assertTrue(PrefsHelper.getPreferences().getLong("previous_check_update_time", 0) > 0);
    }

    @Test
    public void helpShowsTheHelpPageOfTheConfiguredServer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.id_settings_help_layout).performClick();
        // The click's intent is captured without starting anything, so HelpActivity is built from
        // that same intent below.
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.id_help_center_webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8787/notice/239?f=3g", url);
    }
}
