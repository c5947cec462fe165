/*
 * Opens OtherUserZoneActivity with a user id in its extras and checks the profile fields it fills
 * from the server. setUp starts the app through UserScreens before each test. The remaining fields
 * are read only after a wait on the id line and the badge row.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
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
 * Another user's zone, as the wealth rank and the user card open it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserZoneActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        UserScreens.startApp();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theZoneShowsTheUsersInfoFromTheServer() {
        // The id goes in as a long under OTHER_USER_ID; 1001 is the number the id line must then
        // show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserZoneActivity.class)
                .putExtra(OtherUserZoneActivity.OTHER_USER_ID, 1001L);
        final Activity zone = Screens.start(intent);
        // Passes once the id reads "ID:1001" and the badge row holds exactly one child; the other
        // asserts run only after that.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "ID:1001".equals(text(zone, R.id.id_userinfo_userid))
                        && ((TableRow) zone.findViewById(R.id.id_user_info_badge_row)).getChildCount() == 1;
            }
        });
        assertEquals("测试用户", text(zone, R.id.id_userinfo_nickname));
        assertEquals("上海", text(zone, R.id.id_location_textview));
        assertEquals("星光", text(zone, R.id.id_family_textview));
        // The wealth rank is checked as fixed text, the wording for a user outside the top ten
        // thousand, not as a number.
        assertEquals("万名以外", text(zone, R.id.id_wealth_rank));
        assertEquals("www.zone.example/u/1001", text(zone, R.id.id_home_textview));
    }
}
