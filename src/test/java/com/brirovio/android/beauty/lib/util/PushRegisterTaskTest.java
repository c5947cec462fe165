/*
 * Sets up an AboutActivity, logs in, and waits until the push agent's tags include register_user,
 * then checks that un_register_user is not among them.
 */
package com.brirovio.android.beauty.lib.util;

import static org.junit.Assert.assertFalse;

import com.brirovio.android.beauty.activity.AboutActivity;
import com.brirovio.android.beauty.lib.TTShowBaseApplication;
import com.brirovio.android.beauty.testing.ServerRule;
import com.umeng.message.PushAgent;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A login tags the device as a registered user's in the Umeng push stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TTShowBaseApplication.class)
public class PushRegisterTaskTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void loginTagsTheRegisteredUser() {
        final PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        agent.e().a();
        agent.e().a("un_register_user");
        Robolectric.buildActivity(AboutActivity.class).setup();

        GiftSender.loginWithCredentials("tester@example.com", "123456");

        // The tag arrives some time after the login call, so the test polls until it shows up
        // rather than checking at once.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return agent.e().getTags().contains("register_user");
            }
        });
        assertFalse(agent.e().getTags().contains("un_register_user"));
    }
}
