/*
 * Drives the daily-attendance page of CoinMissionActivity against the test server and checks each
 * result both on screen and through the server's own sign list and user info. Each test starts the
 * app and signs in a user whose token keys every server query. open builds the activity and, for a
 * direct sign-in, holds until the auth-code dialog is up so the test can type a code next. The
 * coin balance starts at 10000, so a refused action leaves it there and a paid sign-in raises it.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.testing.Screens;
import com.brirovio.android.beauty.testing.ServerRule;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** Daily sign-in on the coin mission screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinMissionActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Session token from the sign-in in setUp; it is part of every server path the tests read.
     */
    private String token;

    @Before
    public void setUp() {
        UserScreens.startApp();
        token = UserScreens.signIn("tester@example.com");
    }

    /**
     * Reads the user's sign records straight from the server, so the checks do not depend on what
     * the screen shows.
     */
    private JsonNode signs() {
        return UserScreens.get("sign/list/" + token).path("data");
    }

    /**
     * signDirect is passed as INTENT_SIGN_DIRECT; with false the page opens without a sign-in and
     * no dialog is awaited.
     */
    private CoinMissionActivity open(boolean signDirect) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoinMissionActivity.class)
                .putExtra(CoinMissionActivity.INTENT_PAGE_INDEX, CoinMissionActivity.PAGE_DAILY_ATTENDANCE)
                .putExtra(CoinMissionActivity.INTENT_SIGN_DIRECT, signDirect);
        CoinMissionActivity activity = Robolectric.buildActivity(CoinMissionActivity.class, intent).setup().get();
        if (signDirect) {
            // the sign-in asks for the auth code first
            ServerRule.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            });
        }
        return activity;
    }

    @Test
    public void signingInTodayPaysTheDailyCoins() {
        final CoinMissionActivity activity = open(true);
        Screens.enterAuthCode();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signs().size() == 1;
            }
        });
        // The expected record id is the local date in yyyyMMdd form followed by "_1001", and the
        // prefix is built from the test's own clock.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(today + "_1001", signs().get(0).path("_id").asText());
        // One sign-in moves the balance from 10000 to 10004.
        assertEquals(10004, UserScreens.get("user/info/" + token).path("data").path("finance").path("coin_count").asLong());
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.get_reward_succeed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aWrongCodeIsRefusedAndTheUserIsTold() {
        final CoinMissionActivity activity = open(true);
        // the image shows four digits from 1000
        Screens.enterAuthCode("0999");
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.get_reward_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing is recorded and the balance stays at the starting 10000, so a refused code
        // changes nothing on the server.
        assertEquals(0, signs().size());
        assertEquals(10000, UserScreens.get("user/info/" + token).path("data").path("finance").path("coin_count").asLong());
    }

    @Test
    public void anAwardNeedsItsSignedDays() {
        CoinMissionActivity activity = open(false);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds until the sign-list request answers with an array before the award button
                // is pressed.
                return signs().isArray();
            }
        });
        // Clears any dialog already shown, so the null check below sees only a dialog the click
        // itself would open.
        ShadowDialog.reset();
        activity.findViewById(R.id.id_get_sign3day_award_btn).performClick();
        // No auth-code dialog opens, a not_allowed toast shows, and the balance stays at 10000.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(10000, UserScreens.get("user/info/" + token).path("data").path("finance").path("coin_count").asLong());
    }
}
