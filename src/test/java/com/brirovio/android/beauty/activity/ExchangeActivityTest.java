/*
 * Exercises ExchangeActivity, which turns beans into coins: the user types an amount, the screen
 * previews the coins it would give, and a confirmed exchange goes through an auth code to the
 * server. Each test opens the screen with a bean_count extra of "8800" for a signed-in user.
 * finance() reads the real balances back from the server, so the checks do not trust the screen
 * alone.
 */
package com.brirovio.android.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private String token;

    @Before
    public void setUp() {
        UserScreens.startApp();
        token = UserScreens.signIn("star1@example.com");
    }

    /**
     * The bean count travels as a string extra, and it is what the screen checks an entered amount
     * against.
     */
    private ExchangeActivity open(String beans) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class)
                .putExtra("bean_count", beans);
        return Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
    }

    private JsonNode finance() {
        return UserScreens.get("user/info/" + token).path("data").path("finance");
    }

    @Test
    public void beansBecomeCoinsOneForOneAfterTheAuthCode() {
        ExchangeActivity activity = open("8800");
        ((EditText) activity.findViewById(R.id.id_input_num)).setText("100");
        // The preview updates as soon as the text changes: 100 beans give 100 coins.
        assertEquals("可获得100星币", ((TextView) activity.findViewById(R.id.id_output_num)).getText().toString());
        activity.findViewById(R.id.bt_exchange).performClick();

        Screens.enterAuthCode();
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds until the server shows the 100 coins, then checks that beans went from
                // 8800 to 8700.
                return finance().path("coin_count").asLong() == 100;
            }
        });
        assertEquals(8700, finance().path("bean_count").asLong());
        final TextView beans = (TextView) activity.findViewById(R.id.bean_count);
        // The screen's own bean count is updated later than the server, so it is awaited
        // separately.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "8700".equals(beans.getText().toString());
            }
        });
    }

    @Test
    public void moreThanTheBeansHeldIsRefusedBeforeAnyRequest() {
        ExchangeActivity activity = open("8800");
        ((EditText) activity.findViewById(R.id.id_input_num)).setText("8801");
        // 8801 is one more than the 8800 held, so the preview falls to 0 coins.
        assertEquals("可获得0星币", ((TextView) activity.findViewById(R.id.id_output_num)).getText().toString());
        ShadowDialog.reset();
        activity.findViewById(R.id.bt_exchange).performClick();
        // No auth-code dialog opens, and both server balances stay at 8800 beans and 0 coins.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.exchange_coin_lack), ShadowToast.getTextOfLatestToast());
        assertEquals(8800, finance().path("bean_count").asLong());
        assertEquals(0, finance().path("coin_count").asLong());
    }

    @Test
    public void anEmptyAmountAsksForOne() {
        ExchangeActivity activity = open("8800");
        // Clicking with the amount field left empty only shows the exchange_input_null toast.
        activity.findViewById(R.id.bt_exchange).performClick();
        assertEquals(activity.getString(R.string.exchange_input_null), ShadowToast.getTextOfLatestToast());
    }
}
