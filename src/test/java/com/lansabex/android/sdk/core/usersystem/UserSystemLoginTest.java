/*
 * Covers two outcomes of UserSystem.login. A login cancelled right after it starts delivers no
 * callback. Once the test's server is stopped, the next login answers first through onError and
 * then through onResult with a null result. answers records each callback in arrival order, and
 * strings stand for the error and the null result so the order can be compared.
 */
package com.lansabex.android.sdk.core.usersystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.testing.AppSetup;
import com.brirovio.android.beauty.testing.ServerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The branches of the account calls that the sign-in screens' tests do not reach: a call cancelled
 * in flight, and a server that cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSystemLoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final List<Object> answers = new ArrayList<Object>();

    /**
     * A null result is recorded as the string "null" so it can be told apart from the error in the
     * list.
     */
    private final UserSystem.Callback callback = new UserSystem.Callback() {
        @Override
        public void onResult(AuthorizeResult result) {
            answers.add(result == null ? "null" : result);
        }

        @Override
        public void onError(String errorMessage) {
            answers.add("error");
        }
    };

    @Test
    public void aCancelledLoginAnswersNothingAndAnUnreachableServerAnswersAnError() throws Exception {
        AppSetup.init();
        UserSystem userSystem = new UserSystem(3, callback, ApiUrls.getUserHost());
        userSystem.login("tester@example.com", "123456");
        userSystem.cancel();
        // The wait and the idle give any callback the cancel failed to stop time to arrive before
        // the count is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());

        // With the server stopped the user host can no longer be reached.
        StubServer.stop();
        userSystem.login("tester@example.com", "123456");
        // Both callbacks arrive on this path, so the poll waits for two answers, and the order is
        // asserted below.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        assertEquals("error", answers.get(0));
        assertEquals("null", answers.get(1));
    }
}
