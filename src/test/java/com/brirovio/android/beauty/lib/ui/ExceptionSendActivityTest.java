/*
 * Opens ExceptionSendActivity with a crash subject and stack text and drives its confirm dialog:
 * the secondary button sends the report, and the primary one closes without sending. Both paths
 * finish the activity at once. The send is checked by waiting for the success toast and then
 * counting one entry in the server's statistic_posts; the close is checked by waiting and counting
 * none.
 */
package com.brirovio.android.beauty.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.testing.ServerRule;
import com.lansabex.android.sdk.core.statistic.StatisticManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The crash report prompt: the report screen asks, and sending reports through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionSendActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SdkInitializer.init(context);
        ApiUrls.init(context);
        ToastUtil.init(context);
        // The flush takes its URL from ApiUrls, so it must follow ApiUrls.init.
        StatisticManager.getInstance().flush(ApiUrls.getStatisticUrl());
    }

    private ActivityController<ExceptionSendActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionSendActivity.class);
        // The CharSequence casts pick putExtra's CharSequence overload, so the extras are stored
        // as CharSequence rather than String.
        intent.putExtra(Intent.EXTRA_SUBJECT, (CharSequence) "com.brirovio.android.beauty 1.0: java.lang.IllegalStateException");
        intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) "java.lang.IllegalStateException\n\tat Test.run");
        // setup() runs the full create, start and resume sequence, so the prompt dialog is already
        // showing when open returns.
        return Robolectric.buildActivity(ExceptionSendActivity.class, intent).setup();
    }

    @Test
    public void sendingTheReportPostsItAndClosesThePrompt() {
        final ExceptionSendActivity activity = open().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.confirm_dialog_message),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        dialog.findViewById(R.id.button_secondary).performClick();

        assertTrue(activity.isFinishing());
        // The post completes off the main thread; the success toast marks it done, and only then
        // is the server count read.
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.send_succeeded).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, server.server().snapshot("statistic_posts").size());
    }

    @Test
    public void closingThePromptSendsNothing() throws Exception {
        ExceptionSendActivity activity = open().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_primary).performClick();

        assertTrue(activity.isFinishing());
        // Nothing signals a send that never happens, so the test sleeps 300 ms to give a stray
        // post time to reach the server before checking for zero.
        Thread.sleep(300);
        assertEquals(0, server.server().snapshot("statistic_posts").size());
    }
}
