/*
 * Checks that the QQ auth handler, given a ShareInfo, shares to QQ and reports success through its
 * callback. The parameters handed to Tencent must carry the title, a summary built from
 * share_to_qq_message_txt with the star's name, and the target and image links exactly as set.
 */
package com.brirovio.android.beauty.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.share.auth.AuthCallback;
import com.brirovio.android.beauty.share.auth.AuthHandler;
import com.brirovio.android.beauty.share.auth.AuthResult;
import com.brirovio.android.beauty.testing.ServerRule;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareToQQTest {

    @Test
    public void qqShareCarriesTheStarNameTheTargetUrlAndTheImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo();
        info.setShareTitle("小美");
        info.setTargetUrl("http://127.0.0.1/mobile/share.html?room=42");
        info.setShareImageUrl("http://127.0.0.1/pic/42.jpg");
        // The callback may arrive after authorize returns, so its result is held in a one-slot
        // array that the wait polls.
        final AuthResult[] result = new AuthResult[1];

        AuthHandler handler = ShareHandlerFactory.createAuthHandler(SharePlatform.QQ, activity);
        handler.authorize(info, new AuthCallback() {
            @Override
            public void onResult(AuthResult r) {
                result[0] = r;
            }
        });
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });

        assertTrue(result[0].isSuccess());
        assertEquals(activity.getString(R.string.qq_share_success), result[0].getMessage());
        // Tencent's recorded target and parameters are what the handler passed on, and each field
        // must match the ShareInfo unchanged.
        assertEquals("qq", Tencent.getLastShareTarget());
        Bundle params = Tencent.getLastShare();
        assertEquals(activity.getString(R.string.share_to_qq_message_txt, "小美"), params.getString("summary"));
        assertTrue(params.getString("summary").contains("小美"));
        assertEquals("http://127.0.0.1/mobile/share.html?room=42", params.getString("targetUrl"));
        assertEquals("http://127.0.0.1/pic/42.jpg", params.getString("imageUrl"));
        assertEquals("小美", params.getString("title"));
    }
}
